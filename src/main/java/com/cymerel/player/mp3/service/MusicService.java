/*
 * Runs as a bound Android service that plays a list of SongEntity through one MediaPlayer.
 * onCreate loads the Blog from a JSON preference and sets the player up with the service as its
 * listener. playPlaylist stores the songs and calls playCurrent. For QQ music, and for SoundCloud
 * songs whose URL lacks "http", playCurrent sets that URL directly. Other songs get a stream URL
 * built from a template and resolved by GoearUrlTask. onSuccess receives the resolved URL,
 * rebuilds the player and prepares it. onPrepared starts playback and reports the URL to the
 * static listener, and onCompletion advances the index, so setListener must run before any prepare
 * completes.
 */
package com.cymerel.player.mp3.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cymerel.player.mp3.callbacks.EventCallback;
import com.cymerel.player.mp3.callbacks.MessageCallback;
import com.cymerel.player.mp3.data.ApiConstants;
import com.cymerel.player.mp3.data.AppUtils;
import com.cymerel.player.mp3.model.Blog;
import com.cymerel.player.mp3.model.SongEntity;
import com.cymerel.player.mp3.task.GoearUrlTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Music Service.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, EventCallback {
	/**
	 * Its music source picks which branch playCurrent takes on every call.
	 */
	private Blog blog;
	private MediaPlayer mediaPlayer;
	private List<SongEntity> playlist = new ArrayList<>();

	/**
	 * Index into playlist, moved by skipTrack. The SoundCloud branch of playCurrent resets it to 0
	 * when it is past the end.
	 */
	private int currentIndex;
	/**
	 * Holds the built template URL and then the resolved URL from onSuccess. onPrepared reports it
	 * on the SoundCloud path.
	 */
	private String currentUrl;

	private final IBinder binder = new LocalBinder();

	/**
	 * Static, so it is shared by every instance of the service. It is called without a null check
	 * in onPrepared and onCompletion.
	 */
	private static MessageCallback listener;
	
	
	/**
	 * Init method that initialize the Class fields.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Type blogType = new TypeToken<Blog>() {
		}.getType();
		Gson gson = new Gson();
		// A parse failure falls back to a default Blog, whose getMusicService returns SoundCloud.
		try {
			this.blog = gson.fromJson(
					AppUtils.loadPreference(this, "app_preferences"),
					blogType);
		} catch (Exception e) {
			this.blog = new Blog();
		}
		currentIndex = 0;
		mediaPlayer = new MediaPlayer();
		// Keeps the CPU awake while the MediaPlayer is playing.
		mediaPlayer.setWakeMode(getApplicationContext(),
				PowerManager.PARTIAL_WAKE_LOCK);
		// Sets the audio stream type of the MediaPlayer.
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// Routes prepared, completed and error events to this service's methods below.
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(this);
	}

	/**
	 * Sets the callback notified on playback events.
	 * 
	 * @param listener
	 */
	public void setListener(MessageCallback listener) {
		MusicService.listener = listener;
	}

	public void playCurrent() {
		if (blog.getMusicService().equals(com.cymerel.player.mp3.model.MusicService.SERVICE_QQMUSIC)) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				// reset returns the player to the idle state, the only state in which
				// setDataSource is allowed.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(playlist.get(currentIndex)
						.getSongUrl());
				// Returns at once. Playback begins in onPrepared.
				mediaPlayer.prepareAsync();
			} catch (Exception e) {
				Log.e("MUSIC_SERVICE", "Error setting data source", e);
			}
		} else {
			try {
				// Guards against a new, shorter playlist. For example, index 5 with a 3-song list
				// restarts at 0.
				if (currentIndex >= playlist.size()) {
					currentIndex = 0;
				}
				SongEntity songEntity = playlist.get(currentIndex);
				// Non-http URLs go straight to the player; http entries, and songs with no URL,
				// are resolved through the stream URL built from the song id.
				if (songEntity.getSongUrl() != null
						&& !songEntity.getSongUrl().contains("http")) {
					try {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						mediaPlayer.reset();
						mediaPlayer.setDataSource(songEntity.getSongUrl());
						mediaPlayer.prepareAsync();
					} catch (Exception e) {
						Log.e("MUSIC_SERVICE", "Error setting data source", e);
						e.printStackTrace();
					}
				}else {
					// Replaces the template's two placeholder tokens with the song id and the
					// first scIDs entry.
					currentUrl = ApiConstants.soundCloudStreamUrl;
					currentUrl = currentUrl.replaceAll("IIIIIIIII", songEntity.getId());
					currentUrl = currentUrl.replaceAll("CCCCCCCCC", blog.getScIDs()[0]);
					// The service is the task's callback. The resolved URL comes back through
					// onSuccess, which casts it to String.
					GoearUrlTask task = new GoearUrlTask();
					task.listener = this;
					task.execute(new String[]{currentUrl});
				}
			} catch (Exception ex) {
				Log.e("MUSIC_SERVICE_2", ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	public void playPlaylist(List<SongEntity> songs) {
		playlist = songs;
		playCurrent();
	}

	@Override
	public void onStart(Object value) {
		
	}

	@Override
	public void onSuccess(Object value) {
		currentUrl = (String)value;
		// Kept in its own try block because isPlaying throws when the player is in the error
		// state. Catching that lets the release below still run.
		try {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
		}catch(Exception e){
			Log.e("MUSIC_SERVICE", "El servicio estaba en el estado de ERROR", e);
		}
		try {
			// The player is released and replaced rather than reset, so wake mode, stream type and
			// all three listeners must be set again. This repeats the setup in onCreate, and a
			// change to one must be mirrored in the other.
			mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setWakeMode(getApplicationContext(),
					PowerManager.PARTIAL_WAKE_LOCK);
			// Sets the audio stream type of the MediaPlayer.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			// Sets the resolved stream URL as the data source.
			mediaPlayer.setDataSource(currentUrl);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e("MUSIC_SERVICE", "Error setting data source", e);
		}
	}

	@Override
	public void onError(Object value) {
		
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		// The parameter hides the field, but it is the player that just finished preparing.
		mediaPlayer.start();
		
		if (blog.getMusicService().equals(com.cymerel.player.mp3.model.MusicService.SERVICE_QQMUSIC)) {
			listener.onMessage(playlist.get(currentIndex).getSongUrl());
		}else {
			listener.onMessage(currentUrl);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Advances before notifying. skipTrack wraps from the last song to the first, so with 3
		// songs index 2 moves to 0 and the list loops.
		skipTrack(1);
		listener.onComplete();
	}

	public void resume() {
		mediaPlayer.start();
	}

	public void pause() {
		mediaPlayer.pause();
	}

	/**
	 * After stop the player must be prepared again before resume can play. playCurrent does this
	 * through reset.
	 */
	public void stop() {
		mediaPlayer.stop();
	}

	public boolean isPlaying() {
		return mediaPlayer != null && mediaPlayer.isPlaying();
	}

	public MediaPlayer getPlayer() {
		return mediaPlayer;
	}

	public SongEntity getCurrentSong() {
		// Throws IndexOutOfBoundsException when the playlist is empty.
		return playlist.get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	/**
	 * Skip the audio track.
	 * 
	 * @param step
	 */
	public void skipTrack(int step) {
		// A step of 1 moves forward and wraps, -1 moves back but stops at 0, and any other step
		// replays the current song. For example, -1 at index 0 stays at 0.
		if (step == 1) { // next
			if (currentIndex == (playlist.size() - 1)) {
				currentIndex = 0;
			} else {
				currentIndex++;
			}
		} else if (step == -1) { // previous
			if (currentIndex != 0)
				currentIndex--;
		}
		playCurrent();
	}

	/**
	 * Gives clients in the same process direct access to the running service instance.
	 */
	public class LocalBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion next, so a playback error skips to
		// the following song.
		return false;
	}

	/**
	 * Stops playback when the last client leaves. reset does so in every state, and leaves the
	 * player ready for the next client; it is released with the service.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		mediaPlayer.reset();
		// Returning false means onRebind is not called when clients bind again. They go through
		// onBind instead.
		return false;
	}

	@Override
	public void onDestroy() {
		// Frees the player's native resources. It must not be used after this point.
		mediaPlayer.release();
		super.onDestroy();
	}

}
