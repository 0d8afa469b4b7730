package com.downloadDate;

/**
 * One entry of a listing from the resource server: a folder or a file.
 */
public class SourceDate {
	private int id;
	private String name;
	private String path;
	private boolean isDir;

	public SourceDate(int id, String name, String path, boolean isDir) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.isDir = isDir;
	}

	public String getName() {
		return name;
	}

	public boolean getisDir() {
		return isDir;
	}
}
