/*
 * A bound service that plays one chapter at a time through a single MediaPlayer, from a local file
 * or a URL. playChapter resets the player, records the rank and ConstantUtil.chapterList, and
 * prepares asynchronously; onPrepared seeks, starts and runs a handler loop that broadcasts the
 * position every 600 ms. On completion the player is stopped and released, and the next chapter
 * plays only if its downloaded file exists. The static play_statue is 0 when stopped, 1 when
 * playing and 2 when paused, and gates pause and continuePlay. playnext and playLatest move
 * ConstantUtil.rank, where rank is list index plus one.
 */
package com.pribenix.player.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.util.ConstantUtil;
import com.pribenix.player.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MusicService extends Service {
	private static final String PLAYING_PAUSE = "com.pribenix.player.pause";
	private static final String PLAYING_PLAY = "com.pribenix.player.play";
	private static final String PLAYING_PRE = "com.pribenix.player.pre";
	private static final String PLAYING_NEXT = "com.pribenix.player.next";
	private static final String TAG = "MusicService";
	private MediaPlayer mPlayer = null;
	private Book book = null;
	private Handler handler = null;
	private MusicServiceBinder myBinder = new MusicServiceBinder();
	private boolean isPrepared;
	/**
	 * Static, so every instance and caller reads the same state.
	 */
	public static int play_statue = 0;
	private Dao dao;
	private List<Chapter> chapterList;
	private String currentPlayUrl;
	private int mRank;

	@Override
	public IBinder onBind(Intent intent) {
		Log.e("onBind", "onBind^^^^^^^^");
		return myBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void playChapter(String filePath, int rank, int position) {
		if (null != filePath) {
			// stop releases the player and nulls it, so a new one is made here after each stop.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			}
			// While false, getProgress and getTotal return 0 instead of querying a player still
			// preparing.
			isPrepared = false;
			mRank = rank;
			chapterList = ConstantUtil.chapterList;
			currentPlayUrl = filePath;
			mPlayer.reset();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				// If this throws, prepareAsync is skipped and onPrepared never fires, so nothing
				// starts.
				mPlayer.setDataSource(filePath);
				mPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					isPrepared = true;
					// position is in milliseconds; 0 starts the chapter from the beginning.
					if (position > 0) {
						mp.seekTo(position);
					}
					mp.start();
					play_statue = 1;

					// The first call creates the handler. Message 1 then starts a self-repeating
					// 600 ms loop that broadcasts the position only while playing; the loop of an
					// earlier chapter is removed first, so one loop runs.
					sendProgress();
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}
			});
			mPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {

				}
			});
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					play_statue = 2;
					// stop also broadcasts a position of 0 and resets play_statue to 0, replacing
					// the 2 set just above.
					stop();
					Log.e("mRank", mRank + "");
					// With 10 chapters, finishing rank 10 ends playback; finishing rank 3 raises
					// mRank to 4 and reads list index 3.
					if (mRank == chapterList.size()) {
						Log.e(TAG, "已经是最后一章");
					} else {
						mRank++;
						Chapter chapter = chapterList.get(mRank - 1);
						String playPath1 = chapter.getTitle() + ".mp3";
						String path = ConstantUtil.root + "pribenix" + "/"
								+ "book" + "/" + chapter.getBook_id() + "/"
								+ playPath1;
						File file = new File(path);
						// Only a downloaded next chapter autoplays; if the file is missing,
						// playback stops here.
						if (file.exists()) {
							playChapter(path, mRank, 0);
						}

					}

				}
			});
			mPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// The same source is prepared again.
					if (MediaPlayer.MEDIA_ERROR_SERVER_DIED == what) {
						mp.reset();
						mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
						try {
							mp.setDataSource(currentPlayUrl);
							mp.prepareAsync();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (SecurityException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						mp.start();
					}

					return true;
				}
			});
		}

	}

	public boolean isPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public boolean isPlayerExist() {
		return mPlayer != null;
	}

	public int getStatue() {
		return play_statue;
	}

	public void seekTo(int toWhere) {
		// toWhere is a percentage: 25 of a 200000 ms track seeks to 50000 ms. mPlayer must be
		// non-null here.
		mPlayer.seekTo((int) (toWhere / 100.0 * mPlayer.getDuration()));
	}

	public int getProgress() {
		int progress = 0;
		if (mPlayer != null && isPrepared) {
			progress = mPlayer.getCurrentPosition();

		}
		return progress;
	}

	public int getTotal() {
		int total = 0;
		if (mPlayer != null && isPrepared) {
			total = mPlayer.getDuration();
			// Also records the duration in ConstantUtil.duration; before preparation it stays 0.
			ConstantUtil.duration = total;
		}
		return total;
	}

	public void pause() {
		// Pause only acts from state 1, and continuePlay only from state 2, so repeated calls are
		// ignored.
		if (mPlayer != null && play_statue == 1) {
			mPlayer.pause();
			play_statue = 2;
		}
	}

	public void continuePlay() {
		if (mPlayer != null && play_statue == 2) {
			mPlayer.start();
			play_statue = 1;
		}

	}

	public void playnext() {
		// rank counts from 1, so the next chapter after rank 2 is rank 3, at list index 2.
		int rank = ConstantUtil.rank + 1;
		if (rank <= chapterList.size()) {
			ConstantUtil.rank = rank;
			// currentPlayUrl is overwritten by playChapter with whichever path is chosen below.
			currentPlayUrl = chapterList.get(rank - 1).getAudio();
			String pathlocal = ConstantUtil.root + "pribenix/book/"
					+ chapterList.get(rank - 1).getBook_id() + "/"
					+ chapterList.get(rank - 1).getTitle() + ".mp3";

			String pathwebcon = "http://" + "audio.vendor-one.example" + "/"
					+ StringUtils.parsePath(currentPlayUrl);

			// A downloaded file is preferred; otherwise the chapter streams from the fixed host.
			File file = new File(pathlocal);
			if (file.exists()) {
				playChapter(pathlocal, rank, 0);
			} else {
				playChapter(pathwebcon, rank, 0);
			}
		}

	}

	public void playLatest(String originPath, String fmBookId) {
		// Plays the downloaded file of the chapter before ConstantUtil.rank; the first has none.
		int rank = ConstantUtil.rank - 1;
		// At rank 1 the new rank is 0, so nothing plays.
		if (rank >= 1) {
			ConstantUtil.rank = rank;
			currentPlayUrl = ConstantUtil.root + "pribenix/book/"
					+ chapterList.get(rank - 1).getBook_id() + "/"
					+ chapterList.get(rank - 1).getTitle() + ".mp3";
			playChapter(currentPlayUrl, rank, 0);
		}
	}

	public void initStatusReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PLAYING_PAUSE);
		intentFilter.addAction(PLAYING_PLAY);
		intentFilter.addAction(PLAYING_PRE);
		intentFilter.addAction(PLAYING_NEXT);
	}

	/**
	 * Last position sent in the progress loop.
	 */
	private int currentTime;
	private int duration;

	/**
	 * The handler is built once on the first call; the same Intent is reused, and each tick
	 * overwrites its currentTime extra.
	 */
	private void sendProgress() {
		final Intent intent = new Intent();
		intent.setAction(ConstantUtil.MUSIC_CURRENT);
		if (handler == null) {
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.what == 1) {
						if (mPlayer != null && mPlayer.isPlaying()) {
							currentTime = mPlayer.getCurrentPosition();
							intent.putExtra("currentTime", currentTime);
							sendBroadcast(intent);
						}
						// The loop reschedules itself even while paused or stopped, sending
						// nothing until playback resumes; only onDestroy removes it.
						handler.sendEmptyMessageDelayed(1, 600);
					}
				}

			};
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing message 1 ends the progress loop.
		if (handler != null) {
			handler.removeMessages(1);
		}
		if (mPlayer != null) {
			stop();
		}
	}

	/**
	 * Releases the player rather than only stopping it, resets the state to 0 and broadcasts
	 * position 0 so listeners reset their display.
	 */
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
		play_statue = 0;
		isPrepared = false;
		Intent intent = new Intent();
		intent.setAction(ConstantUtil.MUSIC_CURRENT);
		intent.putExtra("currentTime", 0);
		sendBroadcast(intent);
	}

	public class MusicServiceBinder extends Binder {
		public MusicService getService() {
			return MusicService.this;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
