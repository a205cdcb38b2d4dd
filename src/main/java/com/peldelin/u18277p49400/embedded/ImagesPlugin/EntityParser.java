/*
 * Reads an XML string whose root is data into a feed title, a feed URL and a list of ImageItem
 * objects, using android.sax listeners bound to element paths. Each img element's start puts a
 * fresh ImageItem in the shared item field, its title, description and url children fill it, and
 * its end appends it to items. Call parse before the getters; until then they return empty values.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.xml.sax.Attributes;

public class EntityParser {

	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private String xml = "";
	private String feed = "";
	private String title = "";
	
	/**
	 * The item being filled. It is set at each img start and cleared at its end, so the child
	 * listeners skip any text seen outside an img.
	 */
	private ImageItem item = null;
	
	EntityParser(String xml) 
	{
		this.xml = xml;
	}
	
	public String getFeedUrl()
	{
		return feed;
	}
	
	public String getTitle()
	{
		return title;
	}
	
    public ArrayList<ImageItem> getItems()
    {
    	return items;
    }
    
	/**
	 * Results are appended to items, which is never cleared, so a second call adds every image
	 * again.
	 */
	public void parse()
	{
		RootElement data = new RootElement("data");
		// This matches only a title directly under data. The title inside img is bound separately
		// below, so neither overwrites the other.
		Element dataTitle = data.getChild("title");
        Element rssimg = data.getChild("rssimg");
        Element img = data.getChild("img");       
                
        data.setEndElementListener(new EndElementListener(){
			public void end() {				
			}					           			
        });
        
        dataTitle.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				title = body;
			}					           			
        });       
        
        rssimg.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				feed = body;
			}
        });
        
        img.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				item = new ImageItem();
			}
						
		});
        
        img.setEndElementListener(new EndElementListener(){
			public void end() {				
				items.add(item);
				item = null;
			}					           			
        });
        
        Element title = img.getChild("title");
        title.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				if(item != null) item.setTitle(body);  
			}					           			
        });
                
        Element description = img.getChild("description");
        description.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				if(item != null) item.setDescription(body);
			}					           			
        });
        
        Element url = img.getChild("url");
        url.setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				if(item != null) item.setUrl(body);				
			}					           			
        });
        
        try
        {
            // Any exception, such as malformed XML, is logged, and parse returns with whatever was
            // collected before it.
            android.util.Xml.parse(new ByteArrayInputStream(xml.getBytes()), android.util.Xml.Encoding.UTF_8, data.getContentHandler());
        }
        catch(Exception e){
        	Log.w("IMAGE ENTITY PARSER", e);
        }
	}

}
