/*
 * Works out a cover image URL for a song without network access, reading it from the song and
 * optionally asking for a larger size, then passes it to the listener's onStart on the main
 * thread.
 */
package com.cymerel.player.mp3.task;

import android.os.AsyncTask;
import android.util.Log;

import com.cymerel.player.mp3.callbacks.EventCallback;
import com.cymerel.player.mp3.model.SongEntity;

import java.net.URL;

public class CoverUrlTask extends AsyncTask {

	private SongEntity song=null;
	public EventCallback listener = null;
	/**
	 * Set before execute to request the 500x500 image in place of "large".
	 */
	public boolean useLargeCover=false;
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchCoverUrl((URL[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverCoverUrl((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((String[])values);
	}

	public CoverUrlTask(SongEntity song) {
		this.song = song;
	}

	protected String fetchCoverUrl(URL... urls ) {
		String urlCover="";
		try {
			urlCover = this.song.getSongCover();
			if(this.useLargeCover && urlCover!=null) {
				// replaceAll takes a regex, so "." matches any character; "abc-large.jpg" becomes
				// "abc-t500x500.jpg". A null cover is returned as null.
				urlCover = urlCover.replaceAll("large.jpg", "t500x500.jpg");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("URL_COVER_DOWNLOADER", "Error: "+e.getMessage());
		}
		return urlCover;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	protected void reportProgress(String... values) {
		super.onProgressUpdate(values);
	}

	protected void deliverCoverUrl(String result) {
		super.onPostExecute(result);
		listener.onStart(result);
	}
	
}
