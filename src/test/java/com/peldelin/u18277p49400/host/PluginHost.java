/*
 * Plays the host side for the plug-in's tests: static helpers configure ImagesPluginEntry, start
 * the activity it names with a module XML, wait for the thumbnails' downloads, find the grid, and
 * turn a tap into the next activity. run chains these into a printed walk-through.
 */
package com.peldelin.u18277p49400.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.peldelin.u18277p49400.R;
import com.peldelin.u18277p49400.embedded.ImagesPlugin.ImageItem;
import com.peldelin.u18277p49400.embedded.ImagesPlugin.ImagesPluginEntry;
import com.peldelin.u18277p49400.plugin.PluginInterface;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: plays the host app. It opens the plug-in's gallery with the module XML named by
 * -Dmodule, prints what it shows, taps the first thumbnail and prints the details screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {

	@Test
	public void run() throws Exception
	{
		// With no -Dmodule set, getProperty gives null and Paths.get throws a NullPointerException
		// before anything starts.
		Activity gallery = open(new String(Files.readAllBytes(Paths.get(System.getProperty("module"))), "UTF-8"));
		System.out.println("Gallery: " + gallery.getTitle());
		GridView grid = grid(gallery);
		for(int i = 0; i < grid.getCount(); i++)
		{
			ImageItem item = (ImageItem) grid.getItemAtPosition(i);
			System.out.println(item.getTitle(50) + " | " + item.getUrl() + " | "
				+ (new File(item.getPath()).isFile() ? "on disk: " + item.getPath() : "not on disk"));
		}
		Activity details = start(tap(gallery, 0));
		System.out.println("Details: " + details.getTitle() + " | "
			+ ((TextView) details.findViewById(R.id.gallery_image_title)).getText());
	}

	/** Opens the activity that the plug-in names with the module XML, and lets the downloads finish. */
	public static Activity open(String xml) throws Exception
	{
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		PluginInterface plugin = new ImagesPluginEntry();
		plugin.SetApplicationPackage(packageName);
		// The loader is a lambda that returns 0 for any arguments; the gallery is started directly
		// below.
		plugin.SetPluginLoader((activity, externalStoragePath, applicationDataPath, dataDir, pluginLibraryPath) -> 0);
		Activity gallery = start(new Intent().setClassName(packageName, plugin.getPluginMainActivityName())
			.putExtra("xml", xml).putExtra("backgroundColor", Color.DKGRAY));
		// Polls up to 500 times with 20 ms sleeps, about ten seconds, running queued main-thread
		// work such as the feed task's onPostExecute, and stops once every item with a URL has a
		// path.
		for(int i = 0; i < 500 && !downloaded(grid(gallery)); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last drain runs whatever was posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	public static GridView grid(Activity gallery)
	{
		// The gallery's content view is the grid itself, so it is the content frame's first child.
		return (GridView) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Taps a thumbnail and gives the intent that the gallery starts. */
	public static Intent tap(Activity gallery, int position)
	{
		grid(gallery).performItemClick(null, position, 0);
		return shadowOf(gallery).getNextStartedActivity();
	}

	public static Activity start(Intent intent) throws Exception
	{
		// A null intent, as after a tap that started nothing, fails here with a
		// NullPointerException.
		Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	private static boolean downloaded(GridView grid)
	{
		if(grid.getAdapter() == null) return false;
		for(int i = 0; i < grid.getCount(); i++)
		{
			ImageItem item = (ImageItem) grid.getItemAtPosition(i);
			// Entries with an empty URL, like the middle one in ImagesGalleryTest, never hold up
			// the wait.
			if(item.getUrl().length() > 0 && item.getPath().length() == 0) return false;
		}
		return true;
	}
}
