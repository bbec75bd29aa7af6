/*
 * Searches for songs matching the text passed in the "parametros" extra and lists the results;
 * tapping a result opens PlayCloudActivity with that one song. onCreate calls startSearch, which
 * builds searchUrl for the configured music service and starts a SearchTask. The task downloads
 * the page off the UI thread, cuts it down to its body text, parses it through AppUtils, and
 * showResults fills the list. A row click stores pendingAction and selectedPosition and shows a
 * loaded interstitial if there is one. Playback then runs either at once or from
 * onInterstitialClosed.
 */
package com.cymerel.player.mp3.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.adapter.SearchResultsAdapter;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Interstitial;
import com.cymerel.player.mp3.model.MusicService;
import com.cymerel.player.mp3.model.SongEntity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class SearchResultActivity extends NavigationDrawerActivity {

	private int menuId = 2;
	private ListView resultList;
	private ProgressBar progressBar;
	/**
	 * responseBody holds the downloaded text while fetchSongs cleans it, and is overwritten at
	 * each step of that cleanup.
	 */
	private String query, responseBody;
	private TextView noResultsView;
	private SearchTask searchTask;
	/**
	 * Row index saved on click and read later by playSelectedSong, which may run only after an
	 * interstitial is closed.
	 */
	private int selectedPosition;
	/**
	 * Written on the UI thread by startSearch before the task starts, then read by fetchSongs on
	 * the background thread; the URL passed to execute is not used.
	 */
	public String searchUrl;

	@SuppressLint("MissingSuperCall")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.initLayout(savedInstanceState, R.layout.activity_search_result, menuId);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		resultList = (ListView) findViewById(R.id.el);
		noResultsView = (TextView) findViewById(R.id.withoutResults);
		Bundle datos = getIntent().getExtras();
		query = datos.getString("parametros");
		
		// Clic para ir a reproducir
 		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent,
					View v, int position, long id) {
				// Set before the ad is shown so that onInterstitialClosed knows this close should
				// lead to playback.
				pendingAction = "PLAY_FILE";
				selectedPosition = position;
				// Mostrar interstitial
				Interstitial interstitial = showLoadedInterstitial();
				// ¿No se logró cargar ninguno?
				if(interstitial == null){
					// No interstitial was shown, so nothing will call onInterstitialClosed and the
					// song must be played right away.
					playIfRequested();
				}
			}
		});
 		
		// Iniciar búsqueda
		startSearch(query);
		
		// Mostrar banner inferior
		bannerContainer = (RelativeLayout) findViewById(R.id.ad);
		if(bannerContainer!=null){
			try{
				// Any failure here, including missing settings, is only logged, and the screen
				// keeps working without a banner.
				loadBanner(blog.getFirstBannerNetwork(), blog.getFirstBannerPlacementId());
			}catch(Exception e){
				Log.e("SEARCH_RESULT_ACTIVITY", "ERROR SHOWING BANNER: " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onInterstitialClosed(Interstitial interstitial){
		// Requests a new ad for the closed interstitial so that the next row click has one ready,
		// then plays the song that was waiting.
		super.onInterstitialClosed(interstitial);
		// Cargar otro interstitial
		loadInterstitial(interstitial);
		// Reproducir el archivo
		playIfRequested();
	}
	
	/**
	 * Acts only when the last row click set pendingAction to "PLAY_FILE"; any other interstitial
	 * close does nothing here.
	 */
	private void playIfRequested(){
		// Reproducir archivo desde nube
		if(pendingAction.equalsIgnoreCase("PLAY_FILE")){
			playSelectedSong();
		}
	}
	
	private void playSelectedSong(){
		try{
			// The item comes from the adapter that showResults set, so no song can be played until
			// a search has finished.
			SongEntity song = (SongEntity) resultList.getItemAtPosition(selectedPosition);
			List<SongEntity> listOfCurrentSong =  new ArrayList<SongEntity>();
			listOfCurrentSong.add(song);
			//convertir de objeto a json
			Gson gson = new Gson();
			// The single song is wrapped in a list, which Gson serialises as a JSON array, and is
			// passed under ApiConstants.songsJsonKey.
			String json = gson.toJson(listOfCurrentSong);
			//Intent a playCloud
			Bundle bundle = new Bundle();
			bundle.putString(ApiConstants.songsJsonKey, json);
			Intent i = new Intent(getApplicationContext(), PlayCloudActivity.class);
			i.putExtras(bundle);
			startActivity(i);
		}catch(Exception e){
			// Any failure, such as having no item at the saved position, is printed and the player
			// is not opened.
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens MainActivity and closes this screen; returning true stops the default back
        // handling from also running.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	startActivity(new Intent(getApplicationContext(), MainActivity.class));
        	finish();
        	return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Calls flow doInBackground to fetchSongs on a worker thread, then onPostExecute to
	 * showResults on the UI thread.
	 */
	public class SearchTask extends AsyncTask<URL, String, List<SongEntity>> {
    	
    	@Override
        protected List<SongEntity> doInBackground(URL... params) {
    		return fetchSongs(params);
    	}

    	@Override
        protected void onPostExecute(List<SongEntity> result) {
        	showResults(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
        	updateProgress(values);
        }
		
		protected List<SongEntity> fetchSongs(URL... params) {
			List<SongEntity> songs = new ArrayList<SongEntity>();
        	// When offline no request is made, so the empty list reaches showResults and the
        	// no-results message appears.
        	if(AppUtils.isNetworkAvailable(getApplicationContext())){
            	
        		try {
					//conectarse a SOUNDCLOUD
        			if(blog.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)){
	        			Document doc = Jsoup.connect(searchUrl).
	        					data("query", "Java").
	        					userAgent("Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:58.0) Gecko/20100101 Firefox/58.0").
	        					followRedirects(true).
	        					ignoreContentType(true).
	        					timeout(10000).
	        					get();
	        			responseBody = doc.html();
	        			// Keeps only the text between the body tags; if the HTML has no
	        			// "<body>\n", index 1 throws, the catch runs and an empty list is
	        			// returned.
	        			responseBody = responseBody.split("<body>\n")[1];
	        			responseBody = responseBody.split("</body>\n")[0];
	        			responseBody = responseBody.trim();
	        			// Turns JSON nulls followed by a comma into empty strings, for example
	        			// {"a":null,"b":1} becomes {"a":"","b":1}.
	        			responseBody = responseBody.replaceAll(":null,", ":\"\",");
	        			responseBody = responseBody.replaceAll("\n", "");
	        			songs = AppUtils.parseSoundCloudSongs(responseBody);
        			}
        			else if(blog.getMusicService().equals(MusicService.SERVICE_QQMUSIC)){
        				Document doc = Jsoup.connect(searchUrl).
	        					userAgent("Chrome").
	        					followRedirects(true).
	        					ignoreContentType(true).
	        					timeout(10000).
	        					get();
	        			responseBody = doc.html();
	        			responseBody = responseBody.split("<body>\n")[1];
	        			responseBody = responseBody.split("</body>\n")[0];
	        			// Removes the callback wrapper, so MusicJsonCallback( {"x":1} ) becomes
	        			// {"x":1}; replace acts on every match, not only the first.
	        			responseBody = responseBody.replace("MusicJsonCallback( ", "");
	        			responseBody = responseBody.replace("} )", "}");
	        			songs = AppUtils.parseQQMusicSongs(responseBody);
        			}
				} catch(Exception e) {
					e.printStackTrace();
					System.out.println("Error al conectar" + e.getMessage());
				}
        	}
        	return songs;
	    }

        @Override
        protected void onCancelled() {
        	super.onCancelled();
        }

        protected void updateProgress(String... values) {
            super.onProgressUpdate(values);
        }

        protected void showResults(List<SongEntity> songsParsed) {
            super.onPostExecute(songsParsed);
            // The spinner is hidden and the adapter is set even when the list is empty or null.
            progressBar.setVisibility(View.GONE);
			SearchResultsAdapter adapter = new SearchResultsAdapter(SearchResultActivity.this, 
					R.layout.row_search_result, songsParsed);
			resultList.setAdapter(adapter);
			// Only a non-null empty list shows the no-results message.
			if(songsParsed!=null){
				if(songsParsed.size()==0){
					noResultsView.setVisibility(View.VISIBLE);
				}
			}
        }
    }
	
	private void startSearch(String query){
		try{
			// Without settings (none came at the start) the user is asked to restart.
			if(blog == null || blog.getMusicService().equals(MusicService.SERVICE_SOUNDCLOUD)){
				searchUrl = ApiConstants.soundCloudSearchUrl;
				String scId = "";
				if(blog!=null){
					scId = blog.getScIDs()[0];
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.errorRestart), Toast.LENGTH_SHORT).show();
				}
				searchUrl = searchUrl.replaceAll("CCCCCCCCC", scId);
				// Reemplazo literal: la búsqueda puede contener '$' o '\'. It goes in encoded, so '&',
				// '#' or '?' stay part of the query.
				searchUrl = searchUrl.replace("PPPPPPPPP", Uri.encode(query));
			}
			else if(blog.getMusicService().equals(MusicService.SERVICE_QQMUSIC)){
				searchUrl = "http://open.music.qq.com/fcgi-bin/fcg_weixin_music_search.fcg?w=#PARAM_QQMUSIC#&platform=weixin&jsonCallback=MusicJsonCallback&perpage=50&curpage=1";
				// After this line the query field holds the encoded form rather than the text the
				// user typed.
				query = query.trim();
				// Spaces are turned into ApiConstants.plusSign and other reserved characters are
				// encoded. The trimmed form also replaces the query field.
				query = Uri.encode(query, " ").replaceAll(" ", ApiConstants.plusSign);
				searchUrl = searchUrl.replace("#PARAM_QQMUSIC#", query);
			}
			searchTask = new SearchTask();
    		searchTask.execute(new URL(searchUrl));
		}catch(MalformedURLException mue){
			mue.printStackTrace();
		}
	}

}
