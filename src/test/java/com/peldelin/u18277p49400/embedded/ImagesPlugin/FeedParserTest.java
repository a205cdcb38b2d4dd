/*
 * Checks FeedParser against a feed served from a loopback HTTP server, and against a server that
 * is already stopped.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {

	/**
	 * Each %1$s takes the server's base URL; the first item lists media:content before its
	 * enclosure, and the second nests a media:title inside media:content, which must not replace
	 * the item's title.
	 */
	static final String FEED = "<rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title>"
		+ "<item><title>Sunset</title><description>&lt;b&gt;Red&lt;/b&gt; sky</description>"
		+ "<media:content url=\"%1$s/media.png\"/><enclosure url=\"%1$s/a.png\" type=\"image/png\"/></item>"
		+ "<item><title>Harbour</title><description><![CDATA[<p>Boats</p>]]></description>"
		+ "<media:content url=\"%1$s/b.png\"><media:title>Other</media:title></media:content></item>"
		+ "</channel></rss>";

	@Test
	public void parsesItemsOfServedFeed() throws Exception
	{
		LoopbackServer server = new LoopbackServer();
		server.files.put("/feed", String.format(FEED, server.url("")).getBytes("UTF-8"));
		ArrayList<ImageItem> items = new FeedParser(server.url("/feed")).parseFeed();
		server.stop();

		assertEquals(2, items.size());
		assertEquals("Sunset", items.get(0).getTitle(50));
		// The escaped bold markup is expected back as plain text, and the CDATA paragraph below
		// likewise as Boats.
		assertEquals("Red sky", items.get(0).getDescription());
		assertEquals(server.url("/a.png"), items.get(0).getUrl());
		assertEquals("Harbour", items.get(1).getTitle(50));
		assertEquals("Boats", items.get(1).getDescription());
		assertEquals(server.url("/b.png"), items.get(1).getUrl());
	}

	@Test
	public void feedWhereNothingAnswersGivesNoItems() throws Exception
	{
		LoopbackServer server = new LoopbackServer();
		// Stopping first leaves nothing listening on the port, so the request fails and parseFeed
		// is expected to give an empty list.
		server.stop();
		assertTrue(new FeedParser(server.url("/feed")).parseFeed().isEmpty());
	}
}
