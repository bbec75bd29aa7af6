package com.cymerel.player.mp3.model;

/**
 * One song of a QQ Music search result. Field names match the response keys.
 */
public class QQMusicSongJson {
	private String songname;
	private long id;
	private String singername;
	private String m4a;

	public String getSongname() {
		return songname;
	}

	public long getId() {
		return id;
	}

	public String getSingername() {
		return singername;
	}

	public String getM4a() {
		return m4a;
	}
}
