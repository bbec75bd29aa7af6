/*
 * Enumerates the two music sources. toString returns the label, for example "SOUNDCLOUD", not the
 * constant name.
 */
package com.cymerel.player.mp3.model;

public enum MusicService {
	SERVICE_SOUNDCLOUD("SOUNDCLOUD"),
	SERVICE_QQMUSIC("QQMUSIC");

	private final String text;

	private MusicService(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
