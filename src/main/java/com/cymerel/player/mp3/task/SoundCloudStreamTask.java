/*
 * Fetches the visible text of a URL with a five-second timeout and routes it to the listener:
 * onSuccess with the whole body text if it looks like a stream response, onError otherwise.
 */
package com.cymerel.player.mp3.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cymerel.player.mp3.callbacks.ObjectCallback;

public class SoundCloudStreamTask extends AsyncTask {

	private Context context;
	public ObjectCallback listener = null;
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchStreamUrl((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverResult((String) result);
	}
	
	public SoundCloudStreamTask(Context context) {
		this.context = context;
	}

	protected String fetchStreamUrl(String... params) {
		String jsonResult = null;
		try {
			String url = params[0];
			jsonResult = org.jsoup.Jsoup
					.connect(url)
					.ignoreContentType(true)
					.timeout(5000)
					.get()
					.text();
		} catch (Exception e) {
			// Any failure leaves jsonResult null, which deliverResult reports as an error.
			Log.e("CHECK_SOUNDCLOUD_ID", e.getMessage());
		}
		return jsonResult;
	}

	protected void deliverResult(String result) {
		// The null and empty test must come first, because the contains checks below would throw
		// on null.
		if(result==null || result.length()<=0) {
			this.listener.onError(result);
			return;
		}
		if(result.contains("404 - Not Found")) {
			this.listener.onError(result);
			return;
		}
		if(result.contains("max_nr_of_requests")) {
			this.listener.onError(result);
			return;
		}
		// A body that passes the earlier checks but lacks this key still counts as an error.
		if(!result.contains("http_mp3_128_url")) {
			this.listener.onError(result);
			return;
		}
		
		this.listener.onSuccess(result);
	}

}
