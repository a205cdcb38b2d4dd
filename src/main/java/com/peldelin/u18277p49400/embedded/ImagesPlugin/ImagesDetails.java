/*
 * Shows one ImageItem at a time full screen, with its title and a toggleable description, and
 * moves between items on horizontal swipes. create reads the items list, start position and
 * background colour from the intent extras, and a position stored in the session takes precedence.
 * Swipes and taps only post messages. The handler changes position, saves it to the session and
 * slides the current image off screen, and the animation's end posts SLIDE_COMPLETE, which draws
 * the new item.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldelin.u18277p49400.AppBuilderModule;
import com.peldelin.u18277p49400.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class ImagesDetails extends AppBuilderModule implements View.OnTouchListener
{
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private int position = 0;
	private int imageHeight = 0;
	private int imageWidth = 0;

	private final int SLIDE_TO_RIGHT_START = 0;
	private final int SLIDE_TO_LEFT_START = 2;
	private final int SLIDE_COMPLETE = 3;
	private final int SHOW_DESCRIPTION = 4;

	ImageView	imageView = null;	
	TextView	imageTitle = null;
	LinearLayout layoutDescription = null;
	TextView	imageDescription = null;

	@Override
	public void create()
	{		
		setContentView(R.layout.images_details);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras(); 
		// The items extra must be a serialized ArrayList of ImageItem; the cast is unchecked.
		items = (ArrayList<ImageItem>) extras.getSerializable("items");

		position = extras.getInt("position");
		
		// A position saved by storePosition wins over the extra, so coming back restores the last
		// image viewed.
		Integer session = (Integer) getSession();
        if(session != null) position = session;
		
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.gallery_main);
		
		try {
			// If the extra is absent, getInt yields 0, a fully transparent colour.
			mainLayout.setBackgroundColor(extras.getInt("backgroundColor"));
		}catch (Exception e){}
		
        ImageView btnInfo = (ImageView)findViewById(R.id.gallery_image_info);
		btnInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) 
			{	
				handler.sendEmptyMessage(SHOW_DESCRIPTION);
			}        	
        });
        
		// The screen size becomes the decode target used by decodeImageFile.
		Display display = getWindowManager().getDefaultDisplay(); 
		imageHeight = display.getHeight(); 
		imageWidth = display.getWidth(); 
        
		imageTitle = (TextView)findViewById(R.id.gallery_image_title);		
		layoutDescription = (LinearLayout)findViewById(R.id.gallery_image_description_panel);
		layoutDescription.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) 
			{	
				handler.sendEmptyMessage(SHOW_DESCRIPTION);
			}        	
        });		
		imageDescription = (TextView)findViewById(R.id.gallery_image_description);

		imageView = (ImageView)findViewById(R.id.gallery_image);
		imageView.setOnTouchListener(this);	
			
		showImage();
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {				
				// A right swipe goes back one item and slides the image 500 pixels right; a left
				// swipe goes forward and slides it left. The bounds checks keep position between 0
				// and size minus 1, so a swipe past either end does nothing.
				case SLIDE_TO_RIGHT_START: {
					if(position > 0){
						position--;
						storePosition();
						slideImage(500);
					}
					break;
				}
				case SLIDE_TO_LEFT_START: {
					if(position < items.size() - 1){
						position++;
						storePosition();
						slideImage(-500);
					}
					break;
				}
				case SLIDE_COMPLETE: {
					showImage();
					break;
				}
				case SHOW_DESCRIPTION: {
					showDescription();
					break;
				}
			}
		}
	};		
	
	private float startPos = 0;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startPos = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				// Only moves of more than 90 pixels count: down at 100 and up at 250 is a right
				// swipe and shows the previous image.
				if (event.getX() - startPos > 90) // right swipe
					handler.sendEmptyMessage(SLIDE_TO_RIGHT_START);
				else if (startPos - event.getX() > 90) // left swipe
					handler.sendEmptyMessage(SLIDE_TO_LEFT_START);
				break;
		
		}
		// Returning true for ACTION_DOWN is what makes the view deliver the later ACTION_UP to
		// this listener.
		return true;
	}
	
	private void storePosition(){
		setSession(position);
	}
	
	private void showImage(){

		// For position 2 of 10 items the title reads "3 from 10".
		setTitle((position + 1) + " from " + items.size());
		
        imageTitle.setText(items.get(position).getTitle(50));		
        imageDescription.setText(items.get(position).getDescription());
        // Cleared first, so a missing path or failed decode leaves the view empty rather than
        // showing the previous image.
        imageView.setImageDrawable(null);
        
	    if(items.get(position).getPath().length() > 0)
	    {
	    	try {				    				                                            
					Bitmap bitmap = decodeImageFile(items.get(position).getPath());
					if(bitmap != null) imageView.setImageBitmap(bitmap);	
			} catch (Exception e) {}	    		
		}
		// Drops the finished slide, whose fill-after offset would otherwise keep the new image off
		// screen.
		imageView.clearAnimation();
	}
	
	private void slideImage(int pos){
		
		TranslateAnimation animHorizontal = new TranslateAnimation(0, pos, 0, 0);
		animHorizontal.setFillAfter(true);
		animHorizontal.setInterpolator(new LinearInterpolator());
		animHorizontal.setDuration(500);
		animHorizontal.setAnimationListener(new Animation.AnimationListener(){
						
			@Override
			public void onAnimationEnd(Animation animation) {
				handler.sendEmptyMessage(SLIDE_COMPLETE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}

		});				
		imageView.startAnimation(animHorizontal);
	}	
	
	private void showDescription(){
		
		if(layoutDescription.getVisibility() == View.VISIBLE)
			layoutDescription.setVisibility(View.INVISIBLE);
		else
			layoutDescription.setVisibility(View.VISIBLE);
	}

	/**
	 * Uses the same halving as the thumbnail decode, but against the screen size and with no crop.
	 * Example for a 480 by 800 screen and a 2000 by 3000 file: one halving gives 1000x1500; the
	 * next would give 750 high, under 800, so scale is 2. Failures return null.
	 */
	private Bitmap decodeImageFile(String path)
	{	
		Bitmap bitmap = null;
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
			options2.inSampleSize = scale;
			stream = new FileInputStream(file);
			bitmap = BitmapFactory.decodeStream(stream, null ,options2);
			stream.close();
		}		
		catch(Exception e){}
		return bitmap;
	}	
}
