/*
 * Opens the configured URL, streams its XML through a FeedHandler and returns that handler's
 * items; any failure is logged, and the items gathered before it are returned.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import android.util.Log;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class FeedParser {
	
	private String url = "";
	
	FeedParser()
	{
		
	}
	
	FeedParser(String xmlUrl)
	{
		url = xmlUrl;
	}
	
    public ArrayList<ImageItem> parseFeed()
    {
        FeedHandler feedHandler = new FeedHandler();
        try
        {
            // With the no-argument constructor url stays empty, so this throws and no parse
            // happens.
            URL feed = new URL(url);
            InputStream stream = feed.openStream();
            try { android.util.Xml.parse(stream, android.util.Xml.Encoding.UTF_8, feedHandler); }
            finally { stream.close(); }
        }
        catch(Exception e){
        	Log.w("IMAGE FEED PARSER", e);
        }
        return feedHandler.getItems();
    }
}
