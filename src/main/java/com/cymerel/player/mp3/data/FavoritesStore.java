package com.cymerel.player.mp3.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.model.SongEntity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps favorite songs in the private "favs" preferences file, one entry per song, keyed by its
 * id, with the song serialized to JSON by Gson. isFavorite checks for a key, toggleFavorite adds
 * or removes one, and getFavorites rebuilds every stored entry.
 */
public class FavoritesStore {
	
	public static boolean isFavorite(SongEntity song, Context context) {
		SharedPreferences sp = context.getSharedPreferences("favs", Context.MODE_PRIVATE);
		// A missing key yields the "null" default, which counts as not favorite.
		String resultado = sp.getString(song.getId(), "null");
		if(resultado==null || resultado.equals("null")) {
			return false;
		} else {
			return true;
		}
	}
	
	public static boolean toggleFavorite(SongEntity song, Context context) {
		SharedPreferences sp = context.getSharedPreferences("favs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isFavorite(song, context)) {
			editor.remove(song.getId());
			// Returns the new state: false after removal, true after saving. apply updates memory
			// at once and writes to disk later.
			editor.apply();
			return false;
		} else {
			Gson gson = new Gson();
			String songStr = gson.toJson(song);
			editor.putString(song.getId(), songStr);
			editor.apply();
			return true;
		}
	}
	
	public static List<SongEntity> getFavorites(Context context) {
		List<SongEntity> result = new ArrayList<SongEntity>();
		SharedPreferences sp = context.getSharedPreferences("favs", Context.MODE_PRIVATE);
		Map<String, ?> values = sp.getAll();
		// The map from getAll has no defined order, so the list comes back unsorted.
		for(Map.Entry<String, ?> entry : values.entrySet()){
		    Type type = new TypeToken<SongEntity>(){}.getType();
			Gson gson = new Gson();
			SongEntity s = gson.fromJson(entry.getValue().toString(), type);
			result.add(s);
			Log.d("map values",entry.getKey()+": "+entry.getValue().toString());
		}
		return result;
	}

}
