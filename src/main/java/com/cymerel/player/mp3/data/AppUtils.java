/*
 * Static helpers shared across the app: turning a millisecond count into a clock string, mapping
 * search-result JSON into SongEntity lists, reading and writing string preferences, checking
 * connectivity and file existence, and starting three activities. Both JSON parsers copy fields
 * from Gson models into new SongEntity objects and pass titles and artist names through
 * unescapeAmpersand. The activity openers are instance methods, so they need an AppUtils object;
 * the rest are static.
 */
package com.cymerel.player.mp3.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.R;
import com.cymerel.player.mp3.activity.FileExplorerActivity;
import com.cymerel.player.mp3.activity.MainActivity;
import com.cymerel.player.mp3.activity.SettingsActivity;
import com.cymerel.player.mp3.model.QQMusicSearchResultJson;
import com.cymerel.player.mp3.model.QQMusicSongJson;
import com.cymerel.player.mp3.model.SongEntity;
import com.cymerel.player.mp3.model.SoundCloudSongJson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {
	
	/**
	 * Takes milliseconds and pads each part to two digits; for example 3723000 is 1 h, 2 min, 3 s,
	 * giving "01:02:03". Hours are not wrapped, so 100 or more prints three digits.
	 */
	public static String formatDuration(int duration) {
		int diffHours = duration / (60 * 60 * 1000);
		int diffMins = duration / (60 * 1000) % 60;
		int diffSecs = duration / 1000 % 60;
		String sHours = ""+diffHours;
		if(diffHours<10) {
			sHours = "0"+diffHours;
		}
		String sMins = ""+diffMins;
		if(diffMins<10) {
			sMins = "0"+diffMins;
		}
		String sSecs = ""+diffSecs;
		if(diffSecs<10) {
			sSecs = "0"+diffSecs;
		}
		return sHours+":"+sMins+":"+sSecs;
	}
	
	public static boolean fileExists(String path) {
		File f = new File(path);
		return f.exists();
	}
	
	/**
	 * Parses a JSON array of tracks. Any exception, such as malformed JSON or a track with no
	 * user, switches to a second pass on a quote-stripped copy of the text, and if that pass also
	 * fails an empty list is returned.
	 */
	public static List<SongEntity> parseSoundCloudSongs(String jsonSongs) {
		List<SongEntity> results = new ArrayList<SongEntity>();
		try {
			Log.d("Songs json", jsonSongs);
			Gson gson = new Gson();
			JsonArray array = new JsonParser().parse(jsonSongs).getAsJsonArray();
			List<SoundCloudSongJson> songs = new ArrayList<SoundCloudSongJson>();
			for(JsonElement e : array){
				SoundCloudSongJson scs = gson.fromJson(e, SoundCloudSongJson.class);
				songs.add(scs);
			}
			for(int i = 0; i<songs.size(); i++) {
				SoundCloudSongJson jsonSong = songs.get(i);
				SongEntity song = new SongEntity();
				song.setSongTitle(AppUtils.unescapeAmpersand(jsonSong.getTitle()));
				// Duration, id and size become strings by concatenation.
				song.setSongLenth(""+jsonSong.getDuration());
				song.setSongGender(jsonSong.getGenre());
				song.setId(""+jsonSong.getId());
				song.setSongSize(""+jsonSong.getOriginal_content_size());
				song.setSongArtist(AppUtils.unescapeAmpersand(jsonSong.getUser().getUsername()));
				song.setSongCover(jsonSong.getArtwork_url());
				song.setSongDownloads(jsonSong.getDownload_count());
				song.setSongPlaybacks(jsonSong.getPlayback_count());
				song.setSongUrl(jsonSong.getPermalink_url());
				results.add(song);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			try {
				// Songs of the failed pass are dropped, so none is listed twice.
				results.clear();
				// Shields the quotes that belong to JSON structure, around keys, between values
				// and next to braces, by swapping them for markers so the next step can delete
				// every other quote.
				jsonSongs = jsonSongs.replace("\":\"", "#DOSPUNTOSINICIOFIN#").replace("\",\"", "#COMAINICIOFIN#").replace("\":{\"", "#DOSPUNTOSLLAVE#").replace("{\"", "#LLAVEPRINCIPIO#")
				.replace("\"}", "#LLAVEFIN#").replace("\":", "#DOSPUNTOSFIN#").replace(":\"", "#DOSPUNTOSINICIO#").replace(",\"", "#COMAINICIO#").replace("\",", "#COMAFIN#");
				// Deletes escaped and bare quotes left inside values, then puts the markers back;
				// for example {"t":"a"b"} becomes {"t":"ab"}, which parses.
				jsonSongs = jsonSongs.replaceAll("\\\\\"", "").replaceAll("\"", "").replace("#DOSPUNTOSLLAVE#", "\":{\"")
						.replace("#DOSPUNTOSINICIOFIN#", "\":\"").replace("#COMAINICIOFIN#", "\",\"").replace("#LLAVEPRINCIPIO#", "{\"")
						.replace("#LLAVEFIN#", "\"}").replace("#DOSPUNTOSFIN#", "\":").replace("#DOSPUNTOSINICIO#", ":\"")
						.replace("#COMAINICIO#", ",\"").replace("#COMAFIN#", "\",");
				Log.d("Songs json", jsonSongs);
				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(jsonSongs).getAsJsonArray();
				List<SoundCloudSongJson> songs = new ArrayList<SoundCloudSongJson>();
				for(JsonElement e : array){
					SoundCloudSongJson scs = gson.fromJson(e, SoundCloudSongJson.class);
					songs.add(scs);
				}
				for(int i = 0; i<songs.size(); i++) {
					SoundCloudSongJson jsonSong = songs.get(i);
					SongEntity song = new SongEntity();
					song.setSongTitle(AppUtils.unescapeAmpersand(jsonSong.getTitle()));
					song.setSongLenth(""+jsonSong.getDuration());
					song.setSongGender(jsonSong.getGenre());
					song.setId(""+jsonSong.getId());
					song.setSongSize(""+jsonSong.getOriginal_content_size());
					song.setSongArtist(AppUtils.unescapeAmpersand(jsonSong.getUser().getUsername()));
					song.setSongCover(jsonSong.getArtwork_url());
					song.setSongDownloads(jsonSong.getDownload_count());
					song.setSongPlaybacks(jsonSong.getPlayback_count());
					song.setSongUrl(jsonSong.getPermalink_url());
					results.add(song);
				}
			} catch (Exception e) {
				e.printStackTrace();
				results.clear();
			}
		}
		return results;
	}
	
	public void openMainActivity(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// NEW_TASK lets the activity start from a context that is not an Activity, such as a
		// service or the application context; the two openers below do the same.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void openSettingsActivity(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public void openFileExplorerActivity(Context context) {
		Intent intent = new Intent(context, FileExplorerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager 
		      = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Counts a network that is still connecting as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Unlike parseSoundCloudSongs there is no catch here, so malformed JSON throws to the caller.
	 * Only title, id, artist and the m4a URL are filled.
	 */
	public static List<SongEntity> parseQQMusicSongs(String json) {
		Gson gson = new Gson();
		List<SongEntity> results = new ArrayList<SongEntity>();
	    Type type = new TypeToken<QQMusicSearchResultJson>(){}.getType();
		QQMusicSearchResultJson qqResult = gson.fromJson(json, type);
		List<QQMusicSongJson> songs = qqResult.list;
		for(int i = 0; i<songs.size(); i++) {
			QQMusicSongJson jsonSong = songs.get(i);
			SongEntity song = new SongEntity();
			song.setSongTitle(AppUtils.unescapeAmpersand(jsonSong.getSongname()));
			song.setId(""+jsonSong.getId());
			song.setSongArtist(AppUtils.unescapeAmpersand(jsonSong.getSingername()));
			song.setSongUrl(jsonSong.getM4a());
			results.add(song);
		}
		return results;
	}
	
	/**
	 * Turns null into "" and replaces only "&amp;", so "Rock &amp; Roll" becomes "Rock & Roll"
	 * while other entities stay as they are.
	 */
	private static String unescapeAmpersand(String in) {
		String result = "";
		if(in!=null) {
			result = in.replaceAll("&amp;", "&");
		}
		return result;
	}
	
	public static void savePreference(Context context, String name, String value) {
		// Preferences live in a private file named by the app_name string, the same file
		// loadPreference reads; commit writes synchronously.
		SharedPreferences settings = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	public static String loadPreference(Context context, String name) {
		SharedPreferences mPrefs = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		// Returns the string "-1" when nothing is saved under the name.
		return mPrefs.getString(name, "-1");
	}
	
}
