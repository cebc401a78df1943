package com.pribenix.player.bean;

import java.util.List;

/**
 * The catalog server's reply to a scanned book, as Gson reads it; err is 0 when the request was
 * accepted.
 */
public class CaptureBook {
	/**
	 * There are no setters. Gson fills the fields by their names, so each name must match its JSON
	 * key. A key missing from the reply leaves 0 or null.
	 */
	private int err;
	private int id;
	private String title;
	private String author;
	private String anchor;
	private String summary;
	private String cover;
	/**
	 * Null when the reply has no "chapter" array.
	 */
	private List<Chapter> chapter;

	public int getErr() {
		return err;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getAnchor() {
		return anchor;
	}

	public String getSummary() {
		return summary;
	}

	public String getCover() {
		return cover;
	}

	public List<Chapter> getChapter() {
		return chapter;
	}
}
