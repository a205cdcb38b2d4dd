/*
 * Serializable record for one image: its text, remote URL, local file path and download
 * bookkeeping. Title and description are stored as plain text, with HTML markup removed by Jsoup.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import java.io.Serializable;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ImageItem implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public enum DownloadStatus { EMPTY, SUCCESS, PROGRESS, FAILED }
	
	private String title = "";
	private String description = ""; 
	private String url = "";
	private String path = "";
	private DownloadStatus status = DownloadStatus.EMPTY;
	private int downloadAttempts = 0;
	
	ImageItem()
	{		
	}
			
    public void setUrl(String value)
    {
    	url = value;
    }
    
    public String getUrl()
    {
    	return url;
    }
    
    public void setPath(String value)
    {
    	path = value;
    }
    
    public String getPath()
    {
    	return path;
    }
    
    public void setTitle(String value)
    {    	
		// Keeps only the text content, so "<b>Cat</b> &amp; dog" is stored as "Cat & dog".
		Document doc = Jsoup.parse(value);
    	title = doc.text();
    }
    
    /**
     * Lengths over 30 lose three characters to make room for the ellipsis. getTitle(50) on a
     * 60-character title gives 47 characters plus "...", 50 in all, while getTitle(20) on a
     * 25-character title gives 23.
     */
    public String getTitle(int length)
    {
    	if(length > 30) length -= 3;
    	return title.length() > length ? title.substring(0, length) + "..." : title;
    }
    
	public void setDescription(String value) 
	{
		Document doc = Jsoup.parse(value);
		description = doc.text();
	}
	
    public String getDescription()
    {
    	return description;
    }
    
    public void setDownloadStatus(DownloadStatus value)
    {
    	status = value;
    }
    
    public DownloadStatus getDownloadStatus()
    {
    	return status;
    }
    
    public void setDownloadAttempts(int value)
    {
    	downloadAttempts = value;
    }
    
    public int getDownloadAttempts()
    {
    	return downloadAttempts;
    }
}
