/*
 * Plain data holder: every field is private and is only read back through its getter, and nothing
 * here sets or checks a value.
 */
package com.cymerel.player.mp3.model;

/**
 * One track object of a SoundCloud search. Field names match the response keys, so renaming one
 * stops it being filled.
 */
public class SoundCloudSongJson {
	private long id;
	private String title;
	private long duration;
	private String genre;
	private long original_content_size;
	private String artwork_url;
	private int download_count;
	private int playback_count;
	private String permalink_url;
	/**
	 * A nested object rather than a flat string; it stays null unless something fills it, so check
	 * getUser() before reading the username.
	 */
	private User user;

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public long getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public long getOriginal_content_size() {
		return original_content_size;
	}

	public String getArtwork_url() {
		return artwork_url;
	}

	public int getDownload_count() {
		return download_count;
	}

	public int getPlayback_count() {
		return playback_count;
	}

	public String getPermalink_url() {
		return permalink_url;
	}

	public User getUser() {
		return user;
	}

	/**
	 * Static, so it can be created without an enclosing track instance.
	 */
	public static class User {
		private String username;

		public String getUsername() {
			return username;
		}
	}
}
