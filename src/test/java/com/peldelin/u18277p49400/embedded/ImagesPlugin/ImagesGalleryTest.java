/*
 * Opens the gallery through the plug-in host helpers against a loopback server holding two PNG
 * files. It checks the module title, downloads into the cache directory, the placeholder for an
 * entry without a URL, feed-based modules, reuse of the cache for identical module XML, and that a
 * tap opens the details on the tapped picture.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import static com.peldelin.u18277p49400.host.PluginHost.grid;
import static com.peldelin.u18277p49400.host.PluginHost.open;
import static com.peldelin.u18277p49400.host.PluginHost.start;
import static com.peldelin.u18277p49400.host.PluginHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.peldelin.u18277p49400.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImagesGalleryTest {

	private LoopbackServer server;
	private byte[] picture;

	@Before
	public void serve() throws Exception
	{
		server = new LoopbackServer();
		picture = Files.readAllBytes(Paths.get("src/main/res/drawable/info.png"));
		server.files.put("/a.png", picture);
		server.files.put("/b.png", Files.readAllBytes(Paths.get("src/main/res/drawable/no_image.png")));
		// The same PNG bytes under a path without an extension; the thumbnail at position 2 is
		// still expected to load.
		server.files.put("/b", server.files.get("/b.png"));
	}

	@After
	public void stop()
	{
		server.stop();
	}

	private String module(String title)
	{
		// Three img entries, the middle one with an empty url, under a title that also makes the
		// XML, and so its MD5, differ between modules.
		return "<data><title>" + title + "</title><img><title>A</title><url>" + server.url("/a.png") + "</url></img>"
			+ "<img><title>Empty</title><url></url></img><img><title>B</title><url>" + server.url("/b") + "</url></img></data>";
	}

	private static ImageItem item(Activity gallery, int position)
	{
		return (ImageItem) grid(gallery).getItemAtPosition(position);
	}

	private static ImageView thumbnail(Activity gallery, int position)
	{
		GridView grid = grid(gallery);
		// A null convertView asks the adapter for a new view rather than a recycled one.
		return (ImageView) grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void imageListIsDownloadedIntoCacheAndShown() throws Exception
	{
		Activity gallery = open(module("Trip"));

		assertEquals("Trip", gallery.getTitle().toString());
		assertEquals(3, grid(gallery).getCount());
		File first = new File(item(gallery, 0).getPath());
		assertEquals(gallery.getCacheDir(), first.getParentFile());
		assertArrayEquals(picture, Files.readAllBytes(first.toPath()));
		assertEquals("loaded", thumbnail(gallery, 0).getTag());
		assertEquals("loaded", thumbnail(gallery, 2).getTag());
		assertEquals("", item(gallery, 1).getPath());
		// With no URL nothing is fetched, the path stays empty and the thumbnail falls back to the
		// no_image drawable.
		assertEquals(R.drawable.no_image, shadowOf(thumbnail(gallery, 1).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void feedItemsAreDownloadedAndShown() throws Exception
	{
		server.files.put("/feed", String.format(FeedParserTest.FEED, server.url("")).getBytes("UTF-8"));
		Activity gallery = open("<data><title>Feed</title><rssimg>" + server.url("/feed") + "</rssimg></data>");

		assertEquals(2, grid(gallery).getCount());
		assertEquals("Harbour", item(gallery, 1).getTitle(50));
		assertTrue(new File(item(gallery, 1).getPath()).isFile());
		assertEquals("loaded", thumbnail(gallery, 1).getTag());
	}

	@Test
	public void sameModuleIsTakenFromCacheAnotherIsNot() throws Exception
	{
		String path = item(open(module("Trip")), 0).getPath();
		int requests = server.requests.get();

		Activity again = open(module("Trip"));
		// Identical XML gives the same digest, so the second open reads the cache and the server
		// sees no new request.
		assertEquals(requests, server.requests.get());
		assertEquals(path, item(again, 0).getPath());
		assertEquals("loaded", thumbnail(again, 0).getTag());

		open(module("Other trip"));
		// Changing only the title changes the digest, so the two non-empty URLs, /a.png and /b,
		// are fetched again: requests + 2.
		assertEquals(requests + 2, server.requests.get());
	}

	@Test
	public void tapOpensDetailsOnTappedPicture() throws Exception
	{
		// Position 2 is the third picture, hence the title 3 from 3.
		Activity details = start(tap(open(module("Trip")), 2));

		assertTrue(details instanceof ImagesDetails);
		assertEquals("3 from 3", details.getTitle().toString());
		assertNotNull(((ImageView) details.findViewById(R.id.gallery_image)).getDrawable());
	}
}
