/*
 * Drives ImagesDetails under Robolectric with three items: it checks the screen title as position
 * from count, the title and tag-free description, horizontal swipes, the description panel toggle,
 * and that the shown picture survives re-creation of the activity.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldelin.u18277p49400.R;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ImagesDetailsTest {

	@Test
	public void showsSwipesTogglesDescriptionAndKeepsPosition()
	{
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for(int i = 1; i <= 3; i++)
		{
			ImageItem item = new ImageItem();
			item.setTitle("Picture " + i);
			item.setDescription("<p>About " + i + "</p>");
			items.add(item);
		}
		// Only the first item gets a file on disk, so its image has a drawable, and the second,
		// never given a path, shows none.
		items.get(0).setPath("src/main/res/drawable/info.png");
		Intent intent = new Intent().putExtra("items", items).putExtra("position", 0).putExtra("backgroundColor", 0xFF000000);
		ActivityController<ImagesDetails> controller = Robolectric.buildActivity(ImagesDetails.class, intent).setup();
		assertShows(controller.get(), "1 from 3", "Picture 1", "About 1");
		ImageView image = (ImageView) controller.get().findViewById(R.id.gallery_image);
		assertNotNull(image.getDrawable());

		// A left-to-right swipe on the first picture leaves it in place, as there is nothing
		// before it.
		swipe(controller.get(), 100, 300);
		assertShows(controller.get(), "1 from 3", "Picture 1", "About 1");
		// Right to left moves on to the next picture.
		swipe(controller.get(), 300, 100);
		assertShows(controller.get(), "2 from 3", "Picture 2", "About 2");
		assertNull(image.getDrawable());

		View panel = controller.get().findViewById(R.id.gallery_image_description_panel);
		View info = controller.get().findViewById(R.id.gallery_image_info);
		info.performClick();
		// Draining the main looper lets posted work and animations finish before visibility is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, panel.getVisibility());

		// recreate destroys and rebuilds the activity as on a rotation; the second picture is
		// still expected.
		controller.recreate();
		assertShows(controller.get(), "2 from 3", "Picture 2", "About 2");
	}

	private static void swipe(ImagesDetails activity, float from, float to)
	{
		View image = activity.findViewById(R.id.gallery_image);
		// MotionEvent.obtain takes down time, event time, action, x, y and meta state, so
		// swipe(100, 300) moves 200 pixels along x at a fixed y of 100.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0));
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private static void assertShows(ImagesDetails activity, String screenTitle, String title, String description)
	{
		assertEquals(screenTitle, activity.getTitle().toString());
		assertEquals(title, ((TextView) activity.findViewById(R.id.gallery_image_title)).getText().toString());
		assertEquals(description, ((TextView) activity.findViewById(R.id.gallery_image_description)).getText().toString());
	}
}
