/*
 * Serializable book record, passed whole between activities as an intent extra and kept in the
 * booklist table. chapterDown against chapterCount gives the download tally shown on the shelf.
 * listenrank together with position records where listening stopped.
 */
package com.pribenix.player.bean;

import java.io.Serializable;

/**
 * A book on the shelf, as the booklist table holds it.
 */
public class Book implements Serializable {
	/**
	 * Declared so the serialized form does not depend on a compiler-computed class hash.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String title;
	private String summary;
	private String cover;
	private String author;
	private String anchor;
	private int chapterCount;
	private int chapterDown;
	/**
	 * Rank of the chapter last listened to, shown on the history page.
	 */
	private int listenrank;
	/**
	 * Offset within that chapter in milliseconds: PlayTest saves 20000 and expects playback to
	 * resume at 20 s.
	 */
	private int position;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public int getChapterDown() {
		return chapterDown;
	}

	public void setChapterDown(int chapterDown) {
		this.chapterDown = chapterDown;
	}

	public int getListenrank() {
		return listenrank;
	}

	public void setListenrank(int listenrank) {
		this.listenrank = listenrank;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
