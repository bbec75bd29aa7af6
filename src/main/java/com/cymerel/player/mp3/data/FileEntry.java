package com.cymerel.player.mp3.data;

/**
 * One row of the file explorer. data is "folder", "parent directory" or "File Size: N"; rows sort
 * by name.
 */
public class FileEntry implements Comparable<FileEntry> {

	private String name;
	private String data;
	private String path;

	public FileEntry(String name, String data, String path) {
		this.name = name;
		this.data = data;
		this.path = path;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}

	public String getPath() {
		return path;
	}

	@Override
	public int compareTo(FileEntry other) {
		return name.compareToIgnoreCase(other.getName());
	}
}
