/*
 * Holds one song's data for display and playback. The setters store raw values, and several
 * getters format them instead of returning them as stored. Playbacks get dot grouping, downloads
 * become text, the length in milliseconds becomes minutes and seconds, and the size in bytes
 * becomes megabytes. A length or size that fails to parse yields "". The service reads id and
 * songUrl to decide how each song is played.
 */
package com.cymerel.player.mp3.model;

/**
 * Song Entity.
 */
public class SongEntity {

	private String id;
	private String songArtist;
	private String songTitle;
	private String songCover;
	private int songPlaybacks;
	private int songDownloads;
	private String songUrl;
	private String songLenth;
	private String songSize;
	private String songGender;

	private int progressFile;

	public int getProgressFile() {
		return progressFile;
	}

	public void setProgressFile(int progressFile) {
		this.progressFile = progressFile;
	}

	public String getSongPlaybacks() {
		// When the default locale groups digits with commas, 1234567 formats as "1,234,567" and
		// becomes "1.234.567".
		return String.format("%,d", songPlaybacks).replace(',', '.');
	}

	public void setSongPlaybacks(int songPlaybacks) {
		this.songPlaybacks = songPlaybacks;
	}

	public String getSongDownloads() {
		return songDownloads + "";
	}

	public void setSongDownloads(int songDownloads) {
		this.songDownloads = songDownloads;
	}

	public String getSongLenth() {
		try {
			// A null or non-numeric value throws here and returns "". For example, 215000 ms is
			// 215 s, which gives 35 seconds and 3 minutes, or "3' 35''".
			Long milis = new Long(songLenth);
			int seconds = (int) (milis / 1000) % 60;
			// Minutes wrap at 60, so hours are dropped: 3700000 ms gives "1' 40''".
			int minutes = (int) ((milis / (1000 * 60)) % 60);
			return minutes + "' " + seconds + "''";
		} catch (Exception e) {
			return "";
		}
	}

	public void setSongLenth(String songLenth) {
		this.songLenth = songLenth;
	}

	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSongSize() {
		try {
			// The value is in bytes and is divided by 1024 twice. For example, 5242880 gives "5.00
			// MBytes", with the decimal mark taken from the default locale. A null or unparsable
			// value returns "".
			float songSizeFloat = Float.valueOf(songSize) / 1024;
			songSizeFloat = songSizeFloat / 1024;
			String size = String.format("%.2f", songSizeFloat);
			return size + " MBytes";
		} catch (Exception e) {
			return "";
		}
	}

	public void setSongSize(String songSize) {
		this.songSize = songSize;
	}

	public String getSongGender() {
		return songGender;
	}

	public void setSongGender(String songGender) {
		this.songGender = songGender;
	}

	public String getSongCover() {
		return songCover;
	}

	public void setSongCover(String songCover) {
		this.songCover = songCover;
	}

	public String getSongArtist() {
		return songArtist;
	}

	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}

	public String getSongUrl() {
		return songUrl;
	}

	public void setSongUrl(String songUrl) {
		this.songUrl = songUrl;
	}
}
