/*
 * Downloads an image in the background, decodes it into a Bitmap and hands it to the listener on
 * the main thread. The URL comes from the constructor, and the execute arguments are ignored.
 */
package com.cymerel.player.mp3.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.cymerel.player.mp3.callbacks.EventCallback;

import java.io.InputStream;
import java.net.URL;

public class CoverDownloadTask extends AsyncTask {

	private String url;
	/**
	 * Must be set before the task finishes, since deliverBitmap calls it without a null check.
	 */
	public EventCallback listener = null;
	
	public CoverDownloadTask(String url) {
		this.url=url;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchBitmap((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverBitmap((Bitmap) result);
	}
	
	protected Bitmap fetchBitmap(String... params) {
		Bitmap cover=null;
		try {
			InputStream in = new URL(this.url).openStream();
			try {
				cover = BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed even when decoding throws; any error is logged and leaves
				// the bitmap null.
				in.close();
			}
		} catch (Exception e) {
			 Log.e("Cover downloader", "Error to download cover "+e.getMessage());
		}
		return cover;
	}
	
	/**
	 * Success and failure both go to onError. A failed or undecodable download arrives as a null
	 * bitmap.
	 */
	protected void deliverBitmap(Bitmap result) {
		listener.onError(result);
	
	}
	
}
