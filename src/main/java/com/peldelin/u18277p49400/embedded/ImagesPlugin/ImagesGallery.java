/*
 * Gallery screen for an image module: it parses the module XML passed in the intent and lays out a
 * grid of square thumbnails a quarter of the screen wide. It fills the grid from a serialized
 * cache when the cache's stored digest matches the XML's MD5, otherwise from a feed fetched in the
 * background, otherwise from the images listed in the XML. Tapping a thumbnail opens ImagesDetails
 * with the whole list and the tapped position.
 */
package com.peldelin.u18277p49400.embedded.ImagesPlugin;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.peldelin.u18277p49400.AppBuilderModule;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.ObjectInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

public class ImagesGallery extends AppBuilderModule implements AdapterView.OnItemClickListener
{
	private ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	private GridView grid = null;
	private String cachePath = "";
	private String md5 = "";
	private int backgroundColor = Color.BLACK;
	private int imageSize = 75;

	@Override
	public void create()
	{
		String xml = getIntent().getStringExtra("xml");
		backgroundColor = getIntent().getIntExtra("backgroundColor", Color.BLACK);

		EntityParser parser = new EntityParser(xml);
		parser.parse();
		setTitle(parser.getTitle());

		// A 480-pixel-wide display gives 120-pixel columns, and AUTO_FIT then fits as many as the
		// width allows.
		imageSize = getWindowManager().getDefaultDisplay().getWidth() / 4;
		grid = new GridView(this);
		grid.setBackgroundColor(backgroundColor);
		grid.setColumnWidth(imageSize);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setOnItemClickListener(this);
		setContentView(grid);

		cachePath = getCacheDir().getAbsolutePath();
		md5 = md5(xml);
		ArrayList<ImageItem> cached = readCache();
		if(cached != null) showItems(cached);
		else if(parser.getFeedUrl().length() > 0) new FeedLoadTask().execute(parser.getFeedUrl());
		else showItems(parser.getItems());
	}

	private void showItems(ArrayList<ImageItem> itms)
	{
		items = itms;
		ImagesAdapter adapter = new ImagesAdapter(this, items);
		adapter.setImageSize(imageSize, imageSize);
		adapter.setCachePath(cachePath, md5);
		grid.setAdapter(adapter);
	}

	private ArrayList<ImageItem> readCache()
	{
		try {
			BufferedReader br = new BufferedReader(new FileReader(cachePath + "/cache.md5"));
			String cachedMd5 = br.readLine();
			br.close();
			// An empty cache.md5 gives a null first line, which never equals the digest, so the
			// cache is skipped.
			if(!md5.equals(cachedMd5)) return null;

			ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cachePath + "/cache.data"));
			ArrayList<ImageItem> cached = (ArrayList<ImageItem>) ois.readObject();
			ois.close();
			return cached;
		}
		catch(Exception e){
			return null;
		}
	}

	private static String md5(String value)
	{
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			// Signum 1 keeps the digest positive and %032x pads with leading zeros, so a digest
			// whose first byte is 0x0a still prints as 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest));
		}
		catch(Exception e){
			return "";
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, ImagesDetails.class);
		intent.putExtra("items", items);
		intent.putExtra("position", position);
		intent.putExtra("backgroundColor", backgroundColor);
		startActivity(intent);
	}

	private class FeedLoadTask extends AsyncTask<String, Void, ArrayList<ImageItem>>
	{
		@Override
		protected ArrayList<ImageItem> doInBackground(String... url)
		{
			return new FeedParser(url[0]).parseFeed();
		}

		@Override
		protected void onPostExecute(ArrayList<ImageItem> result)
		{
			showItems(result);
		}
	}
}
