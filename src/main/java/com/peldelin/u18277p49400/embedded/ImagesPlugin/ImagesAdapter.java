/*
 * Backs a grid or list of square thumbnails for a list of ImageItem objects and fills in missing
 * images from the network. setCachePath must come first: it writes cache.md5 and a serialized copy
 * of the list into the cache directory, then starts the background download task. For each saved
 * image the task records the file path on the item and rewrites cache.data, then publishes
 * progress so the handler calls notifyDataSetChanged on the thread that built the adapter. getView
 * decodes each saved file into a cropped thumbnail once and keeps it in bitmaps by position.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peldelin.u18277p49400.R;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.util.ByteArrayBuffer;

public class ImagesAdapter extends BaseAdapter
{
	public enum states	{FREE, BUSY};
	private states state = states.FREE;
	
	private Context context;	
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>(); 
	
	/**
	 * Decoded thumbnails keyed by list position. Entries are only ever added, and a failed decode
	 * stores null, so that position keeps the placeholder without another decode.
	 */
	private HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
			
	private int imageWidth = 75;
	private int imageHeight = 75;
	private String cachePath = "";

	private ImageDownloadTask downloadTask = null;
	
	private final int UPDATE_VIEW = 0;
		
    public ImagesAdapter(Context cntx, ArrayList<ImageItem> itms) 
    {
        context = cntx;
        items = itms;
        downloadTask = new ImageDownloadTask();
    }
    
    public void setCachePath(String path, String md5)
    {
    	cachePath = path;
    	
    	try	{    		
    		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(path + "/cache.md5")));    		
        	bw.write(md5);
        	bw.close();    		
        	Log.d("IMAGES PLUGIN CACHE MD5", "SUCCESS");
        }
        catch(Exception e){
        	Log.w("IMAGES PLUGIN CACHE MD5", e);
        }
    	
        try	{
        	ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path + "/cache.data"));
        	oos.writeObject(items);
        	oos.flush();
        	oos.close();        		
        	Log.d("IMAGES PLUGIN CACHE DATA", "SUCCESS");
        }
        catch(Exception e){
        	Log.w("IMAGES PLUGIN CACHE DATA", e);
        }
        // An AsyncTask runs only once, so a second setCachePath call throws IllegalStateException
        // here.
        downloadTask.execute(items);
    }
    
    public void setImageSize(int w, int h)
    {
    	imageWidth = w;
    	imageHeight = h;
    }

    public int getCount() 
    {
        return items.size();
    }

    public ImageItem getItem(int position)
    {
    	return items.get(position);
    }

    public long getItemId(int position) 
    {
        return 0;
    }
                
    /**
     * Reuses the given row when there is one; the view is sized to imageWidth by imageHeight with
     * 2-pixel padding, which decodeImageFile allows for.
     */
    public synchronized View getView(final int position, View row, ViewGroup parent) 
    {
    	ImageView imageView;
    	
		if (row == null) 
		{
	        imageView = new ImageView(context);
			imageView.setTag("");			
		} 										
	    else 
	    {
	    	imageView = (ImageView) row; 						
	    }

	    imageView.setLayoutParams(new AbsListView.LayoutParams(imageWidth, imageHeight));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setPadding(2, 2, 2, 2);
        
	    try {	    	
	    	// Reset to the placeholder first, so a recycled view never shows the previous
	    	// position's picture when this item has no file or its decode fails.
	    	imageView.setImageResource(R.drawable.no_image);
	    	
	    	if(items.get(position).getPath().length() > 0)
	    	{
	    		Bitmap bitmap = null;	    		
	    		
				if(bitmaps.containsKey(position))
				{
					bitmap = bitmaps.get(position);
				}
				else
				{						
		        	try {				    				                                            
						bitmap = decodeImageFile(items.get(position).getPath());
						bitmaps.put(position, bitmap);			    	
				    } 
				    catch (Exception ex)
				    {
				    	Log.w("IMAGE ADAPTER", ex);
				    }		    		
	    		}
				
				if(bitmap != null)
				{
	    			imageView.setImageBitmap(bitmap);	    		
	    			imageView.setTag("loaded");
				}
	    	}	    	
		}
    	catch(Exception e){}
		
	    return imageView;
    }
    
	private void updateView()
	{
		notifyDataSetChanged();		
	}
	
	/**
	 * Runs on the download thread. Rewriting the whole list lets the saved paths survive in
	 * cache.data for a later load.
	 */
	private void downloadRegistration(int position, String path)
	{
		items.get(position).setPath(path);
        
	    try	{
	    	ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(cachePath + "/cache.data"));
	    	oos.writeObject(items);
	    	oos.flush();	
	    	oos.close();	    		
	    	Log.d("IMAGES PLUGIN CACHE DATA", "SUCCESS");
	    }catch(Exception e){
	    	Log.w("IMAGES PLUGIN CACHE DATA", e);
	    }
	}
	
	private void downloadComplete()
	{
		handler.sendEmptyMessageDelayed(UPDATE_VIEW, 500);
	}	
    
	/**
	 * Created with the thread that builds the adapter, so handleMessage, and thus
	 * notifyDataSetChanged, runs there and not on the download thread.
	 */
	private Handler handler = new Handler() {    	

		public void handleMessage(Message msg) 
		{
            switch(msg.what) 
            {                              
				case UPDATE_VIEW: 
				{
					updateView();
					break;
				}

            }
        }
	};
	
	private int stack = 0;
	private int invoke = 0;
	private class ImageDownloadTask extends AsyncTask<ArrayList<ImageItem>, String, Void>
	{		
		@Override
		protected Void doInBackground(ArrayList<ImageItem>... itms) 
		{
			BitmapFactory.Options options=new BitmapFactory.Options();  
	        options.inSampleSize = 4;
	    	
			for(int i = 0; i < itms[0].size(); i++)
			{				
				if(isCancelled()) break;
				
				if(itms[0].get(i).getUrl().length() != 0)
				{
					// An item is skipped only when its saved file still exists; a recorded path
					// whose file is gone is downloaded again.
					if(itms[0].get(i).getPath().length() > 0)
					{
				    	File file = new File(itms[0].get(i).getPath());
				    	if(file.exists()) continue;
					}
				    
					SystemClock.sleep(10);

					try
		            {
		                URL imageUrl = new URL(itms[0].get(i).getUrl());  		                
		                BufferedInputStream bis = new BufferedInputStream(imageUrl.openConnection().getInputStream());
		                // The whole image is read into memory byte by byte before anything is
		                // written to disk.
		                ByteArrayBuffer baf = new ByteArrayBuffer(32);
		  
		                int current = 0;
		                while((current = bis.read()) != -1){
		                     baf.append((byte)current);
		                }	        
		                bis.close();
	                    		                
		                String filename = imageUrl.getPath();
		                filename = filename.substring(filename.lastIndexOf("/") + 1);
		                // The extension comes from the last dot of the final path segment, cut at
		                // any ampersand: "/pics/cat.jpg&w=2" gives ".jpg", and "/photo" gives an
		                // empty extension.
		                String ext = filename.lastIndexOf(".") != -1 ? filename.substring(filename.lastIndexOf(".")) : "";
		                int pos = ext.indexOf("&");
		                if(pos != -1) ext = ext.substring(0, pos);
		                
		                // Names come from the current time in milliseconds, not from the URL.
		                filename = cachePath + "/image_" + System.currentTimeMillis() + ext;
		                
	                    FileOutputStream fos = new FileOutputStream(new File(filename));
	                    try { fos.write(baf.toByteArray()); }
	                    finally { fos.close(); }
	                    downloadRegistration(i, filename);
	            		                                     
		            }
					catch (Exception e){					
						Log.e("IMAGE ADAPTER", "An error has occurred downloading the image: " + itms[0].get(i).getUrl() + " " + e);
					} 
					
					// Published after every attempt, failed or not, so each one triggers a
					// refresh.
					publishProgress();
				}
			}
			
			return null;
		}

		@Override
		protected void onProgressUpdate(String ... params) 
		{			
			stack++;
			handler.sendEmptyMessage(UPDATE_VIEW);
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// One last refresh after the loop finishes.
			handler.sendEmptyMessage(UPDATE_VIEW);
		}
	}
    
	/**
	 * Decodes in two passes: bounds only, then a decode at a power-of-two sample size, halving
	 * while both halves stay at least the target size. The result is a centre square crop scaled
	 * to imageWidth minus the padding. Example with the 75 by 75 default and a 1000 by 800 file:
	 * halving gives 500x400, 250x200 and 125x100, so scale is 8; then x = 12, l = 100 and sx = 71
	 * / 100, giving a 71-pixel square. Any failure logs and returns null.
	 */
	private Bitmap decodeImageFile(String path)
	{	
		try	{	
			File file = new File(path);
			
			BitmapFactory.Options options=new BitmapFactory.Options();  
			options.inJustDecodeBounds = true;  
			FileInputStream stream = new FileInputStream(file);
			BitmapFactory.decodeStream(stream, null ,options);  
			stream.close();
		
			int width = options.outWidth;
			int height = options.outHeight;
			int scale=1;		
			
			while(true)
			{  
				if(width/2<imageWidth || height/2<imageHeight)  
					break;  
				width /= 2;  
				height /= 2;  
				scale *= 2;  
			}  
		
			BitmapFactory.Options options2=new BitmapFactory.Options();  
			options2.inSampleSize=scale;
			stream = new FileInputStream(file);
			Bitmap bmp = BitmapFactory.decodeStream(stream, null ,options2);
			stream.close();
			
			int x = 0;
			int y = 0;
			int l = 0;
			
			if(width > height)
			{
				x = (width-height)/2;
				l = height;
			}
			else
			{
				y = (height-width)/2;
				l = width;
			}
			
	        float sx = (float) (imageWidth-4) / l;
	        Matrix matrix = new Matrix();
	        matrix.postScale(sx, sx);
		
			return Bitmap.createBitmap(bmp, x, y, l, l, matrix, true);
		}		
		catch(Exception e){		    	
	       	Log.w("IMAGE TRANSFORMATION", e);
			return null;
		}
	}
}
