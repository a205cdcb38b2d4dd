/*
 * Turns an RSS feed into ImageItem objects as a SAX parser walks it: an item start tag opens an
 * entry, un-namespaced title and description end tags copy the text gathered since the last start
 * tag, and the item end tag appends the entry to the list read through getItems.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHandler extends DefaultHandler {

	private static final String MEDIA_RSS = "http://search.yahoo.com/mrss/";

	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private ImageItem item = null;
	private boolean enclosure = false;
	private StringBuilder text = new StringBuilder();

	public ArrayList<ImageItem> getItems()
	{
		return items;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if(localName.equals("item"))
		{
			item = new ImageItem();
			enclosure = false;
		}
		else if(item != null && attributes.getValue("url") != null)
		{
			// An enclosure URL wins over a Media RSS content URL in either order: after
			// media:content the enclosure overwrites it, and once enclosure is set a later
			// media:content is skipped.
			if(uri.length() == 0 && localName.equals("enclosure"))
			{
				item.setUrl(attributes.getValue("url"));
				enclosure = true;
			}
			else if(!enclosure && uri.equals(MEDIA_RSS) && localName.equals("content"))
				item.setUrl(attributes.getValue("url"));
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if(item == null || uri.length() != 0) return;
		if(localName.equals("item"))
		{
			items.add(item);
			item = null;
		}
		else if(localName.equals("title"))
			item.setTitle(text.toString());
		else if(localName.equals("description"))
			item.setDescription(text.toString());
	}
}
