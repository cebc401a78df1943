/*
 * Gson fills fields by name, so book_id, rank, title, audio, filesize and times match the keys of
 * the catalog's JSON chapter objects.
 */
package com.pribenix.player.bean;

/**
 * A chapter of a book: Gson fills it from the catalog's reply, the bookchapter table holds it.
 * downloadStatues: 0 not downloaded, 1 downloading, 2 downloaded.
 */
public class Chapter {
	private int book_id;
	/**
	 * Order within the book, starting at 1. The chapter list shows rank 2 in row 1.
	 */
	private int rank;
	private String title;
	private String audio;
	/**
	 * Size in bytes: 3145728 is shown as 3.0M, being 3 × 1048576.
	 */
	private int filesize;
	/**
	 * Length in seconds: 125 is shown as 02:05.
	 */
	private int times;
	private int percent;
	public int downloadStatues;

	public int getBook_id() {
		return book_id;
	}

	public void setBook_id(int book_id) {
		this.book_id = book_id;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getDownloadStatues() {
		return downloadStatues;
	}

	public void setDownloadStatues(int downloadStatues) {
		this.downloadStatues = downloadStatues;
	}
}
