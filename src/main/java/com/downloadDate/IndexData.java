package com.downloadDate;

/**
 * One node of the server's index: a subject, grade or publisher, or the root.
 */
public class IndexData {
	private int id = 0;
	private String path = "";
	private String title = "";

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
