/*
 * Holds shared constants for the player: base URLs and host names for covers, audio and JSON,
 * broadcast action strings for playback time and download progress, and the external storage root.
 * It also keeps mutable static fields that any class can read or overwrite as shared state.
 */
package com.pribenix.player.util;

import android.os.Environment;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;

import java.util.List;

public class ConstantUtil {
	public static final String COVERurl = "http://cover.media-host.example/";
	public static final String KTurl = "http://audio.media-host.example/";
	public static final String JSONurl = "http://api.media-host.example/";
	public static String domainName = "audio.media-host.example";
	public static final String HOST = "audio.media-host.example";
	public static final String HOST1 = "audio.mirror-host.example";
	/** 当前播放时间 */
	public static final String MUSIC_CURRENT = "com.pribenix.player.currentTime";
	/** 播放总长度 */
	public static final String MUSIC_DURATION = "com.pribenix.player.duration";
	/** 下载进度更新 */
	public static final String ACTION_DOWN_UPDATE = "com.pribenix.action.download.update";
	/** 下载完成 */
	public static final String ACTION_DOWN_FINISH = "com.pribenix.action.section.downfinish";

	/**
	 * Computed once when the class loads, with a trailing slash so relative file names can be
	 * appended directly.
	 */
	public static final String root = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/";
	
	public static int duration=0;
	public static int rank=0;
	/**
	 * Null until other code assigns it, so readers must check before use.
	 */
	public static Book book = null;
	public static List<Chapter> chapterList = null;

}
