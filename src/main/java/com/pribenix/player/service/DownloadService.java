/*
 * A bound Android service that downloads chapter audio over HTTP, one thread per chapter, and
 * allows at most three tasks at once by counting the entries of a synchronized list. downLoad
 * checks that limit and whether the chapter is already the one being streamed, then adds it to the
 * list and starts a DownloadThread. Each thread builds its URL from ConstantUtil.domainName,
 * writes the stream into a per-book directory and broadcasts progress, completion or failure. Its
 * finally block removes the chapter from the list, which frees the slot. currentBookId and
 * currentDownInfo are shared by all threads and follow the stream that opened last.
 */
package com.pribenix.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.util.ConstantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 下载服务，只支持同时下载3个任务
 */
public class DownloadService extends Service {
	private static final String TAG = "DownloadService";
	public boolean isRun = true;
	private int currentBookId = 0;
	private Chapter currentDownInfo;
	private Dao dao;
	/**
	 * Threads remove entries while the caller adds them, hence the synchronized wrapper; its size
	 * is the count of busy slots.
	 */
	private List<Chapter> downList = Collections.synchronizedList(new ArrayList<Chapter>());
	/**
	 * These codes travel in the "statue" broadcast extra; INIT tells listeners that a chapter is
	 * back to not downloaded.
	 */
	public static final int DOWNLOADING = 1;
	public static final int FINISH = 2;
	public static final int INIT = 0;
	/**
	 * handleMessage does nothing; the handler serves only to post Runnables to the thread that
	 * built the service, since Toast is shown from there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
		};
	};

	public int getCurrentBookId() {
		return currentBookId;
	}

	public Chapter getCurrentDownInfo() {
		return this.currentDownInfo;
	}

	public List<Chapter> getDownList() {
		return downList;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadServiceBinder();
	}

	public class DownloadServiceBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}

	@Override
	public void onCreate() {
		System.out.println("下载的service被创建。。。");
		dao = new Dao(this);
		super.onCreate();
	}

	public void downLoad(Chapter info) {
		boolean flag = false;
		// A null chapter also lands in the else branch and shows the same limit message.
		if (info != null && downList.size() < 3) {
			int currentID = 0;
			int bookID = info.getBook_id();
			// With book 5 rank 3 streaming, another call for book 5 rank 3 only flips the status
			// to DOWNLOADING, while book 5 rank 4 or any other book starts a new thread.
			if (bookID == currentBookId && currentDownInfo != null) {
				currentID = currentDownInfo.getRank();
				int rankID = info.getRank();
				if (rankID == currentID) {
					// 同一章节，只更新下载状态
					flag = true;
					currentDownInfo.downloadStatues = DOWNLOADING;

				} else {
					// 同一本书籍的不同章节
					flag = false;
				}
			} else {
				// 另外的书籍
				flag = false;
			}
			if (!flag) {
				info.setDownloadStatues(DOWNLOADING);
				downList.add(info);
				DownloadThread thread = new DownloadThread(info);
				thread.start();
			}
		} else {
			Toast.makeText(getApplicationContext(), "只能同时进行3个下载任务",
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * One thread per chapter. It streams the audio into
	 * ConstantUtil.root/pribenix/book/<bookId>/<title>.mp3 and reports progress by broadcast.
	 */
	public class DownloadThread extends Thread {
		private int bookId;
		private int rank;
		private int fileSize;
		private String url;
		/**
		 * Running total of bytes written, sent as currentSize.
		 */
		int currentSize = 0;
		private Chapter info;
		int length;
		String dowurl;

		public DownloadThread(Chapter info) {
			this.info = info;
			bookId = info.getBook_id();
			rank = info.getRank();
			url = info.getAudio();
			fileSize = info.getFilesize();
		}

		@Override
		public void run() {
			super.run();
			InputStream in = null;
			FileOutputStream out = null;
			HttpURLConnection conn = null;
			String filePath = null;
			// Either of the two named hosts downloads from the first one on port 80; any other
			// domain uses port 54345.
			if ((ConstantUtil.domainName.equals("audio.vendor-one.example") | ConstantUtil.domainName
					.equals("audio.vendor-two.example"))) {
				dowurl = "http://audio.vendor-one.example/" + url;
				Log.e("dowurl---", dowurl);
			} else {
				dowurl = "http://" + ConstantUtil.domainName + ":54345/" + url;
			}
			try {
				URL downUrl = new URL(dowurl);
				conn = (HttpURLConnection) downUrl.openConnection();
				conn.setConnectTimeout(8000);
				conn.setReadTimeout(8000);
				conn.setRequestMethod("GET");
				String audioName = info.getTitle() + ".mp3";
				filePath = ConstantUtil.root + "pribenix/book/"
						+ info.getBook_id() + "/" + audioName;
				File dir = new File(ConstantUtil.root + "pribenix/book/"
						+ info.getBook_id());
				String dirPath = dir.getCanonicalPath() + File.separator;
				// Canonical paths resolve ".." and separators inside the title, so a title such as
				// "../x" lands outside the book directory and throws into the catch.
				if (!new File(filePath).getCanonicalPath().startsWith(dirPath)) {
					throw new IOException("Chapter file path outside book directory: "
							+ audioName);
				}
				dir.mkdirs();
				long currentTime = 0;
				// HttpURLConnection returns -1 here when the server sends no length.
				length = conn.getContentLength();

				in = conn.getInputStream();
				out = new FileOutputStream(filePath);
				// Set only once the stream is open; a thread that opens later overwrites both
				// fields.
				currentDownInfo = info;
				currentBookId = bookId;
				byte[] buffer = new byte[1024 * 40];
				int rc = 0;
				while ((rc = in.read(buffer)) != -1) {
					out.write(buffer, 0, rc);
					currentSize += rc;
					long nowtime = System.currentTimeMillis();
					// currentTime starts at 0, so the first chunk always broadcasts; afterwards at
					// most one update goes out every 1500 ms, and the finish broadcast covers the
					// tail.
					if (nowtime - currentTime > 1500) {
						Intent intent = new Intent(
								ConstantUtil.ACTION_DOWN_UPDATE);
						intent.putExtra("url", url);
						intent.putExtra("statue", DOWNLOADING);
						intent.putExtra("currentSize", currentSize);
						intent.putExtra("rank", rank);
						intent.putExtra("bookId", bookId);
						intent.putExtra("length", length);
						sendBroadcast(intent);
						currentTime = System.currentTimeMillis();
					}
				}
				out.flush();
				Intent intent = new Intent(
						ConstantUtil.ACTION_DOWN_FINISH);
				intent.putExtra("statue", FINISH);
				intent.putExtra("rank", rank);
				intent.putExtra("bookId", bookId);
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed chapter goes back to not downloaded: its partial file is removed, the
				// list is told, and the user sees why.
				if (out != null) {
					new File(filePath).delete();
				}
				Intent intent = new Intent(ConstantUtil.ACTION_DOWN_UPDATE);
				intent.putExtra("statue", INIT);
				intent.putExtra("rank", rank);
				intent.putExtra("bookId", bookId);
				// The expected size comes from the chapter record, not from the content length.
				intent.putExtra("length", fileSize);
				sendBroadcast(intent);
				// This catch runs on the download thread, so the Toast is posted to the handler's
				// thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "下载失败：" + info.getTitle(),
								Toast.LENGTH_SHORT).show();
					}
				});
			} finally {
				// Runs on success and on failure alike, so the slot is always released, and the
				// current chapter when it is still this one.
				if (currentDownInfo == info) {
					currentDownInfo = null;
				}
				downList.remove(info);

				try {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
					if (conn != null) {
						conn.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

	}

	/**
	 * Clears the list only when bookId matches the book of the stream that opened last, freeing
	 * all three slots at once; later remove calls from running threads then find nothing.
	 */
	public void deleteAll(int bookId) {
		if (bookId == currentBookId) {
			downList.clear();
			isRun = false;
		}
	}
}
