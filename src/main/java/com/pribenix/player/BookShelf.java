/*
 * Shows a two-page shelf in a ViewPager: page 0 lists the books from Dao and page 1 lists the
 * listening history. Header tabs and page swipes both move the pager and switch which arrow is
 * visible. onCreate binds MusicService, and the binding fills mMusicservice later. After a
 * restart, if a player exists, a bottom bar shows the current book's cover, title and chapter, a
 * spinning cover and a play/pause toggle. DeleteItem asks for confirmation, then removes a book
 * with its files or clears a history entry and rebuilds the pages. Pressing back twice within 2 s
 * saves progress and ends the process.
 */
package com.pribenix.player;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.player.adapter.FragmentAdapter;
import com.pribenix.player.bean.Book;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.MusicService;
import com.pribenix.player.util.BitmapUtil;
import com.pribenix.player.util.ConstantUtil;
import com.pribenix.player.util.FileUtil;
import com.pribenix.player.view.CircleImageView;
import com.zbar.lib.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BookShelf extends FragmentActivity {
	private RelativeLayout shelf_book, shelf_history, bookshelf_bottom;
	private ViewPager shelf_content;
	private ImageView shelf_title_downlist_arrow, shelf_title_history_arrow,
			shelf_tointro_iv, shelf_toscan_iv, bookshelf_bottom_play_pause;
	/**
	 * The page last selected by a swipe, 0 for books and 1 for history. DeleteItem reads the pager
	 * directly through its own local of the same name.
	 */
	private int index = 0;
	private FragmentAdapter adapter;
	private List<BookFragment> fragmentList;
	private Dao dao;
	/**
	 * Both lists are reloaded from dao on every setContent. DeleteItem indexes them by the clicked
	 * view's tag.
	 */
	private List<Book> booklist, history;
	private MusicService mMusicservice;
	private TextView bookshelf_bottom_title, bookshelf_bottom_chapter;
	private CircleImageView bookshelf_bottom_cover;
	/** The one cover-spinning thread; it ends once another takes its place or this is nulled. */
	private volatile Thread coverThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookshelf);
		// The binding completes asynchronously, so mMusicservice stays null until musicConn's
		// onServiceConnected runs.
		Intent intent = new Intent(this, MusicService.class);
		this.getApplication().bindService(intent, musicConn,
				Context.BIND_AUTO_CREATE);
		// dao must exist before setContent, which reads both lists from it.
		dao = new Dao(this);
		initViews();
		setContent();

	}

	/**
	 * Builds new fragments and a new adapter on every call. It runs from onCreate, onRestart and
	 * after each delete, so the pager always reflects the current database rows.
	 */
	private void setContent() {

		booklist = dao.getAllBook();
		history = dao.getHisrory();
		BookFragment booklist_fragment = new BookFragment(booklist, this, 0);
		BookFragment history_fragment = new BookFragment(history, this, 1);
		fragmentList = new ArrayList<BookFragment>();
		fragmentList.add(booklist_fragment);
		fragmentList.add(history_fragment);

		adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
		shelf_content.setAdapter(adapter);
		shelf_content.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Reads the pager's current item rather than position. Only indices 0 and 1 exist, so
				// the switch covers every page.
				index = shelf_content.getCurrentItem();
				switch (index) {
				case 0:
					shelf_title_downlist_arrow.setVisibility(View.VISIBLE);
					shelf_title_history_arrow.setVisibility(View.INVISIBLE);

					break;
				case 1:

					shelf_title_downlist_arrow.setVisibility(View.INVISIBLE);
					shelf_title_history_arrow.setVisibility(View.VISIBLE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void initViews() {
		shelf_content = (ViewPager) findViewById(R.id.shelf_content);
		shelf_book = (RelativeLayout) findViewById(R.id.shelf_book);
		shelf_history = (RelativeLayout) findViewById(R.id.shelf_history);

		shelf_title_downlist_arrow = (ImageView) findViewById(R.id.shelf_title_downlist_arrow);
		shelf_title_history_arrow = (ImageView) findViewById(R.id.shelf_title_history_arrow);
		bookshelf_bottom = (RelativeLayout) findViewById(R.id.bookshelf_bottom);

		// Tab clicks set the arrows themselves as well as moving the pager, so the arrows are
		// correct even before onPageSelected fires.
		shelf_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shelf_content.setCurrentItem(0);
				shelf_title_downlist_arrow.setVisibility(View.VISIBLE);
				shelf_title_history_arrow.setVisibility(View.INVISIBLE);
			}
		});

		shelf_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shelf_content.setCurrentItem(1);
				shelf_title_downlist_arrow.setVisibility(View.INVISIBLE);
				shelf_title_history_arrow.setVisibility(View.VISIBLE);

			}
		});

		shelf_tointro_iv = (ImageView) findViewById(R.id.shelf_tointro_iv);
		shelf_tointro_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BookShelf.this, IntroActivity.class);
				BookShelf.this.startActivity(intent);
			}
		});

		shelf_toscan_iv = (ImageView) findViewById(R.id.shelf_toscan_iv);
		shelf_toscan_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BookShelf.this, CaptureActivity.class);
				BookShelf.this.startActivity(intent);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		setContent();
		setBottomControl();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Called only from onRestart, and it dereferences mMusicservice, so it relies on the service
	 * having connected by then. When no player exists, the bottom bar is left untouched.
	 */
	private void setBottomControl() {
		if (mMusicservice.isPlayerExist()) {
			bookshelf_bottom_cover = (CircleImageView) findViewById(R.id.bookshelf_bottom_cover);
			bookshelf_bottom_title = (TextView) findViewById(R.id.bookshelf_bottom_title);
			bookshelf_bottom_chapter = (TextView) findViewById(R.id.bookshelf_bottom_chapter);
			bookshelf_bottom_play_pause = (ImageView) findViewById(R.id.bookshelf_bottom_play_pause);
			bookshelf_bottom.setVisibility(View.VISIBLE);
			// The cover path is the external storage root plus "/" plus the book's relative cover
			// path, and the result is then cropped round.
			Bitmap bmp = BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/"
							+ ConstantUtil.book.getCover());
			bmp = BitmapUtil.toRoundBitmap(bmp);
			bookshelf_bottom_cover.setImageBitmap(bmp);
			// Spins the cover while audio plays: 0.5 degrees every 20 ms, which is 25 degrees per
			// second, so one turn takes about 14.4 s. The thread started on a restart replaces the
			// one before it, and onDestroy ends the last.
			coverThread = new Thread(new Runnable() {
				@Override
				public void run() {
					while (coverThread == Thread.currentThread()) {
						if (mMusicservice.isPlaying()) {
							bookshelf_bottom_cover
									.setDegree((float) (bookshelf_bottom_cover
											.getDegree() + 0.5));
						}
						try {
							Thread.sleep(20);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			coverThread.start();
			bookshelf_bottom_title.setText(ConstantUtil.book.getTitle());
			// rank is 1-based, so rank 3 shows the title at chapterList index 2.
			bookshelf_bottom_chapter.setText(ConstantUtil.chapterList.get(
					ConstantUtil.rank - 1).getTitle());
			bookshelf_bottom_play_pause
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each click flips the state and changes the background to the action
							// now available: pause shows the play icon, and resume shows the pause
							// icon.
							if (mMusicservice.isPlaying()) {
								mMusicservice.pause();
								bookshelf_bottom_play_pause
										.setBackgroundResource(R.drawable.bottom_play);
							} else if (!mMusicservice.isPlaying()) {
								mMusicservice.continuePlay();
								bookshelf_bottom_play_pause
										.setBackgroundResource(R.drawable.bottom_pause);
							}
						}
					});
		}
	}

	/**
	 * Holds the service taken from the binder. A disconnect nulls it, which saveListenHistory
	 * checks before use.
	 */
	public ServiceConnection musicConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mMusicservice = ((MusicService.MusicServiceBinder) binder)
					.getService();

		}

		public void onServiceDisconnected(ComponentName className) {
			mMusicservice = null;

		}
	};
	/**
	 * Time of the last back press that showed the toast. Starting at 0 means the first press
	 * always shows it, because the current time minus 0 exceeds 2000.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 ms
			// gives a gap of 1500, which is not over 2000, so the app exits. A press at 12500 ms
			// instead gives 2500 and shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(BookShelf.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Progress is saved and the service unbound before System.exit, because nothing
				// after that call is guaranteed to run.
				saveListenHistory();
				this.getApplicationContext().unbindService(musicConn);
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		} else {
			// Non-back keys, and back events other than ACTION_DOWN, get the default handling.
			// Back down is always consumed with true.
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void saveListenHistory() {
		// Progress is stored only when the service is bound and its status is 1 or 2. Otherwise
		// nothing is written.
		if (mMusicservice != null
				&& (mMusicservice.getStatue() == 1 || mMusicservice.getStatue() == 2)) {
			dao.updateListenHistory(ConstantUtil.book, ConstantUtil.rank,
					mMusicservice.getProgress());
		}
	}

	/**
	 * The view's tag must hold an Integer position into the list of the page shown. The page index
	 * is captured when the dialog is built, so the confirm handler acts on that page even if the
	 * pager moves before the user confirms.
	 */
	public void DeleteItem(View view) {
		final int pos = (Integer) view.getTag();
		final int index = shelf_content.getCurrentItem();
		Log.e("index", "" + index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (index) {
		case 0:
			builder.setMessage("确定要删除本书及其文件吗?");
			break;

		case 1:
			builder.setMessage("确定要删除收听记录吗?");
			break;

		}
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (index) {
				case 0:
					Book book2 = booklist.get(pos);
					Log.e("book2.getTitle()", book2.getTitle());
					// Removes the book row and its chapter rows, then deletes the book's folder
					// under root + "pribenix/book/<id>". Playback is stopped before the files are
					// removed.
					dao.delete(book2.getId());
					dao.deleteChapter(book2.getId());
					String dir = ConstantUtil.root + "pribenix/book/"
							+ book2.getId();
					if (mMusicservice.isPlaying()) {
						mMusicservice.stop();
					}
					FileUtil.deleteDir(new File(dir));
					booklist.remove(pos);
					setContent();
					break;

				case 1:
					Book book = history.get(pos);
					// Clearing a history entry resets the book's rank and progress to 0 rather
					// than deleting the book itself.
					dao.updateListenHistory(book, 0, 0);
					history.remove(pos);
					setContent();
					break;
				}

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling coverThread makes the spinning loop's identity check fail, so that thread ends
		// within one 20 ms sleep. Progress is saved afterwards.
		coverThread = null;
		saveListenHistory();
	}
}
