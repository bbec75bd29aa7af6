/*
 * Fetches the page at the given URL and pulls an MP3 link out of its JSON-like text by splitting
 * on key names. Whatever result is reached goes to listener.onSuccess.
 */
package com.cymerel.player.mp3.task;

import android.os.AsyncTask;
import android.util.Log;

import com.cymerel.player.mp3.callbacks.EventCallback;

public class GoearUrlTask extends AsyncTask {

	public EventCallback listener = null;
	
	@Override
	protected Object doInBackground(Object[] params) {
		return fetchGoearUrl((String[])params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		deliverUrl((String) result);
	}
	
	protected String fetchGoearUrl(String... params) {
		String url = params[0];
		// on failure the last value reached is returned, starting with the request url
		String result = url;
		try {
			String jsonDescarga = org.jsoup.Jsoup
								.connect(url)
								.userAgent("Mozilla")
								.ignoreContentType(true)
								.timeout(300000)
								.get()
								.html();
			Log.d("JSON_DESCARGA", jsonDescarga);
			try {
				String[] partesEnlace = jsonDescarga.split("\"http_mp3_128_url\":\"");
				String enlace = partesEnlace[1];
				result = enlace;
				partesEnlace = enlace.split("\",");
				enlace = partesEnlace[0];
				enlace = enlace.replace("\\u0026", "&");
				result = enlace;
			} catch (ArrayIndexOutOfBoundsException e) {
				// If this key is missing too, the index throws again and the outer catch keeps
				// result as it is.
				String[] partesEnlace = jsonDescarga.split("\"preview_mp3_128_url\":\"");
				String enlace = partesEnlace[1];
				result = enlace;
				partesEnlace = enlace.split("\"\\}");
				enlace = partesEnlace[0];
				enlace = enlace.replace("\\u0026", "&");
				result = enlace;
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d("ENLACE", result);
		return result;
	}

	protected void deliverUrl(String result) {
		super.onPostExecute(result);
		listener.onSuccess(result);
	}

}
