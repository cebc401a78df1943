/*
 * Plays a chapter of a book chosen elsewhere. It reads the rank, start position and Book from the
 * launching intent's extras, shows the title, narrator and a rounded cover, and binds
 * MusicService. A worker thread loads the book's chapters and passes them to the main-thread
 * handler. Playback starts once both the chapter list and the service are present, whichever
 * arrives second. A broadcast receiver updates the time labels and seek bar from the service's
 * progress broadcasts, and the buttons pause, resume, seek or step between chapters by rank.
 */
package com.pribenix.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.MusicService;
import com.pribenix.player.util.BitmapUtil;
import com.pribenix.player.util.ConstantUtil;

import java.io.File;
import java.util.List;

public class BookPlayActivity extends Activity {
	private ImageView bookplay_toshelf, bookplay_cover, bookplay_tochapter,
			bookplay_time_play_pause, bookplay_time_play_pre, bookplay_time_play_next;
	/**
	 * Handler message codes: one says the rounded cover bitmap is ready, the other says the
	 * chapter query has finished.
	 */
	private static final int CREATE_ROUND_SUCCESS = 1;
	private static final int LOAD_CHAPTER_DONE = 2;
	private TextView bookplay_time_now, bookplay_time_total;
	private TextView bookplay_booktitle, bookplay_msg_title, bookplay_msg_anchor,
			bookplay_msg_chapter;
	private SeekBar bookplay_time_seekbar;
	private Book book;
	private Dao dao;
	private List<Chapter> chapterList;
	private Bitmap round;
	/**
	 * Null until onServiceConnected runs and again after the service disconnects.
	 */
	private MusicService mMusicservice;
	private int currentPosition;
	/**
	 * rank is the 1-based chapter number, read as chapterList.get(rank - 1). position is the start
	 * offset for the first chapter played; prePlay and nextPlay pass 0 instead.
	 */
	private int rank, position;
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREATE_ROUND_SUCCESS:
				bookplay_cover.setImageBitmap(round);
				break;
			case LOAD_CHAPTER_DONE:
				// The list is taken on the main thread, so this and onServiceConnected see one order:
				// whichever of the two comes last starts playback.
				chapterList = (List<Chapter>) msg.obj;
				if (mMusicservice != null) {
					playChapter();
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	public ServiceConnection musicConn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicservice = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicservice = ((MusicService.MusicServiceBinder)service).getService();
			if (chapterList != null) {
				playChapter();
			}
		}
	};
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookplay);
		Intent intent = new Intent(this,MusicService.class);
		// Bound through the application context, so the binding is not tied to this activity's
		// context; onDestroy unbinds it.
		getApplicationContext().bindService(intent,musicConn,
				Context.BIND_AUTO_CREATE);
		// The extras must carry "rank", "position" and "book", which is what BookFragment puts in
		// before starting this activity.
		Bundle b = getIntent().getExtras();
		rank = b.getInt("rank");
		position = b.getInt("position");
		book = (Book) b.getSerializable("book");
		dao=new Dao(this);
		initViews();
		setBookMsg();
		// Playback begins once the query thread has reported LOAD_CHAPTER_DONE and the service is
		// bound, and not from onCreate itself.
		getChapterList();
		setListener();
		setReceiver();
	}

	private void initViews() {
		bookplay_toshelf = (ImageView) findViewById(R.id.bookplay_toshelf);
		bookplay_booktitle = (TextView) findViewById(R.id.bookplay_booktitle);
		bookplay_tochapter = (ImageView) findViewById(R.id.bookplay_tochapter);
		bookplay_cover = (ImageView) findViewById(R.id.bookplay_cover);
		bookplay_msg_title = (TextView) findViewById(R.id.bookplay_msg_title);
		bookplay_msg_anchor = (TextView) findViewById(R.id.bookplay_msg_anchor);
		bookplay_msg_chapter = (TextView) findViewById(R.id.bookplay_msg_chapter);
		bookplay_time_now = (TextView) findViewById(R.id.bookplay_time_now);
		bookplay_time_total = (TextView) findViewById(R.id.bookplay_time_total);
		bookplay_time_seekbar = (SeekBar) findViewById(R.id.bookplay_time_seekbar);
		bookplay_time_play_pause = (ImageView) findViewById(R.id.bookplay_time_play_pause);
		bookplay_time_play_pre = (ImageView) findViewById(R.id.bookplay_time_play_pre);
		bookplay_time_play_next = (ImageView) findViewById(R.id.bookplay_time_play_next);

	}

	private void playChapter() {
		// Copies the list, book and rank into ConstantUtil statics, so they can be read outside
		// this activity.
		ConstantUtil.chapterList = chapterList;
		ConstantUtil.book = book;
		ConstantUtil.rank = rank;
		// Requires chapterList and mMusicservice to be non-null; both callers check the other one
		// before calling. Rank 1 maps to index 0.
		Chapter chapter = chapterList.get(rank - 1);
		String fileName = chapter.getTitle() + ".mp3";
		// Example: book 7 with chapter title "A" gives root + "pribenix/book/7/A.mp3".
		String localUrl = ConstantUtil.root + "pribenix/book/" + chapter.getBook_id() + "/" + fileName;
		mMusicservice.playChapter(localUrl, rank, position);
		setChapterTitle();
	}
	
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also admits MUSIC_DURATION, but only MUSIC_CURRENT is handled here; other
			// actions fall through with no effect.
			if (intent.getAction().equals(
					ConstantUtil.MUSIC_CURRENT)) {
				currentPosition = intent.getExtras().getInt("currentTime");
				bookplay_time_now.setText(toTime(currentPosition));
				bookplay_time_total.setText(toTime(mMusicservice.getTotal()));
				if (currentPosition == 0) {
					bookplay_time_seekbar.setProgress(0);
				} else if (mMusicservice.isPlaying()) {
					// Progress is a whole percentage of the total, truncated by integer division.
					// Example: 30000 of 120000 gives 3000000 / 120000 = 25.
					int progress = currentPosition * 100
							/ mMusicservice.getTotal();
					bookplay_time_seekbar.setProgress(progress);
				}
			}
		}
	};
	
	private void setChapterTitle() {
		bookplay_msg_chapter.setText("正在播放："
				+ chapterList.get(rank - 1).getTitle());
	}

	private void setBookMsg() {
		bookplay_booktitle.setText(book.getTitle());
		bookplay_msg_title.setText(book.getTitle());
		bookplay_msg_anchor.setText("播讲：" + book.getAnchor());
		// The cover path is relative to the external storage root. BitmapFactory.decodeFile
		// returns null when the file cannot be decoded.
		Bitmap cover = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/"
				+ book.getCover());
		round = BitmapUtil.toRoundBitmap(cover);
		Message msg = new Message();
		msg.what = CREATE_ROUND_SUCCESS;
		mHandler.sendMessage(msg);
	}

	/**
	 * The query result travels in msg.obj rather than being written to chapterList from the worker
	 * thread, so the field is set only on the main thread.
	 */
	private void getChapterList() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.obj = dao.getChaptersByBookid(book.getId());
				msg.what = LOAD_CHAPTER_DONE;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void setListener() {
		bookplay_toshelf.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toShelgIntent = new Intent();
				toShelgIntent.setClass(BookPlayActivity.this,
						BookShelf.class);
				startActivity(toShelgIntent);
			}
		});
		bookplay_tochapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent toChapterIntent = new Intent();
				toChapterIntent.putExtra("book", book);
				toChapterIntent.setClass(BookPlayActivity.this,
						ChapterListActivity.class);
				startActivity(toChapterIntent);
			}
		});
		bookplay_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Holds the last value from onProgressChanged, whether the user or the receiver
			// changed it. That value is sent to the service when the touch ends.
			int mProgress;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Passes the seek bar's value unchanged; any conversion to a playback position is
				// left to MusicService.seekTo.
				mMusicservice.seekTo(mProgress);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				mProgress = progress;
			}
		});
		bookplay_time_play_pause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The service's isPlaying state decides the action. The button then shows the icon
				// for what the next click will do.
				if (mMusicservice.isPlaying()) {// 播放时点击暂停
					mMusicservice.pause();
					// 按钮背景设为播放图片
					bookplay_time_play_pause.setBackgroundResource(R.drawable.play_icon);
				} else if (!mMusicservice.isPlaying()) {// 暂停时或停止时点击继续
					mMusicservice.continuePlay();
					// 按钮背景设为暂停图片
					bookplay_time_play_pause.setBackgroundResource(R.drawable.pause_icon_p);
				}
			}
		});
		bookplay_time_play_pre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				prePlay();
			}
		});
		bookplay_time_play_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextPlay();
			}
		});
	}
	
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as long
	 * as the activity.
	 */
	private void setReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConstantUtil.MUSIC_CURRENT);
		filter.addAction(ConstantUtil.MUSIC_DURATION);
		registerReceiver(musicReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(musicReceiver);
		// Unbinds through the application context, because that is the context the binding was
		// made with in onCreate.
		getApplicationContext().unbindService(musicConn);
		super.onDestroy();
	}

	/**
	 * Rank 1 is the first chapter, so it stops there. Otherwise the previous chapter's file path
	 * is built the same way as in playChapter and played from 0 if the file exists.
	 */
	public void prePlay() {
		if (rank == 1) {
			Toast.makeText(this, "已经是第一章", Toast.LENGTH_SHORT).show();
		} else {
			rank--;
			ConstantUtil.rank = rank;
			String fileName = chapterList.get(rank - 1).getTitle() + ".mp3";
			String localUrl = ConstantUtil.root + "pribenix/book/"
					+ chapterList.get(rank - 1).getBook_id() + "/" + fileName;
			File file = new File(localUrl);
			if (file.exists()) {
				mMusicservice.playChapter(localUrl, rank, 0);
				setChapterTitle();
			} else {
				Toast.makeText(this, "本地文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void nextPlay() {
		// The last chapter's rank equals the list size, because ranks run from 1 to size.
		if (rank == chapterList.size()) {
			Toast.makeText(this, "已经是最后一章", Toast.LENGTH_SHORT).show();
		} else {
			rank++;
			ConstantUtil.rank = rank;
			String fileName = chapterList.get(rank - 1).getTitle() + ".mp3";
			String localUrl = ConstantUtil.root + "pribenix/book/"
					+ chapterList.get(rank - 1).getBook_id() + "/" + fileName;
			File file = new File(localUrl);
			if (file.exists()) {
				mMusicservice.playChapter(localUrl, rank, 0);
				setChapterTitle();
			} else {
				Toast.makeText(this, "本地文件不存在", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Converts milliseconds to zero-padded hours, minutes and seconds. Example: 3725000 gives 3725
	 * s, then 62 min, so hour 1, minute 2, second 5, which is "01:02:05".
	 */
	public String toTime(int time) {

		int totalSeconds = time / 1000;
		int minute = totalSeconds / 60;
		int hour = minute / 60;

		int second = totalSeconds % 60;
		// Runs after hour has been taken from the full minute count, so minutes above 59 are
		// carried into hours and not lost.
		minute %= 60;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}
}
