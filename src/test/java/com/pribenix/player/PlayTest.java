/*
 * Robolectric tests of playback through the real MusicService: BookPlayActivity starting at a
 * chapter and offset, a late bind, the controls, stepping between chapters, moving on at a
 * chapter's end, the chapter list's play icon, resuming from history, and the shelf's now-playing
 * bar. setUp saves book 5 with three downloaded chapters and registers media info so that chapter
 * n lasts n minutes. That is where the totals 60000, 120000 and 180000 ms come from. Playback time
 * moves only when advance idles the main looper's clock forward.
 */
package com.pribenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pribenix.player.bean.Book;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.MusicService;
import com.pribenix.player.util.ConstantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
	private Book book;

	@Before
	public void setUp() throws Exception {
		Host.bindServices();
		book = Host.saveBook(5, "水浒传", 3, 0, 0);
		// Downloads chapters 1 to 3, each with the length the media player will report.
		Host.playable(5, 3);
	}

	private BookPlayActivity play(Intent intent) throws InterruptedException {
		BookPlayActivity activity = Robolectric.buildActivity(BookPlayActivity.class, intent).setup().get();
		// Playback begins only after the service is bound, so the helper polls until it runs.
		Host.waitFor(() -> Host.music.isPlaying());
		return activity;
	}

	private BookPlayActivity play(int rank, int position) throws InterruptedException {
		return play(intent(rank, position));
	}

	/**
	 * The play screen reads rank, position and the serialized book from one bundle of extras.
	 */
	private Intent intent(int rank, int position) {
		Bundle extras = new Bundle();
		extras.putInt("rank", rank);
		extras.putInt("position", position);
		extras.putSerializable("book", book);
		return new Intent(RuntimeEnvironment.getApplication(), BookPlayActivity.class).putExtras(extras);
	}

	/** Threads now running the shelf's cover-spinning loop. */
	private static long coverThreads() {
		// Counts the threads whose stack holds a frame from a nested or anonymous class of
		// BookShelf, whose names start with BookShelf$.
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(frame -> frame.getClassName().startsWith(BookShelf.class.getName() + "$"))).count();
	}

	private static int background(View view) {
		// Gives the resource id the view's background was created from, so icons can be compared
		// by id.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static void advance(long ms) {
		// Moves the paused main looper's clock forward and runs every task that falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void playScreenPlaysChapterFromPositionAndShowsProgress() throws Exception {
		// Chapter 2, starting 15000 ms in.
		BookPlayActivity activity = play(2, 15000);
		assertEquals("水浒传", Host.text(activity, R.id.bookplay_booktitle));
		assertEquals("播讲：主播5", Host.text(activity, R.id.bookplay_msg_anchor));
		assertEquals("正在播放：第2章", Host.text(activity, R.id.bookplay_msg_chapter));
		assertEquals(120000, Host.music.getTotal());
		advance(30000);
		// 15 s start plus 30 s advanced gives 45 s.
		assertEquals(45, Host.music.getProgress() / 1000);
		assertEquals("00:00:45", Host.text(activity, R.id.bookplay_time_now));
		assertEquals("00:02:00", Host.text(activity, R.id.bookplay_time_total));
		// The seek bar runs from 0 to 100: 45000 of 120000 is 37.5, truncated to 37.
		assertEquals(37, ((SeekBar) activity.findViewById(R.id.bookplay_time_seekbar)).getProgress());
	}

	@Test
	public void playScreenWaitsForALateBindAndReleasesItOnDestroy() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName name = new ComponentName(app, MusicService.class);
		// bindService to MusicService now gets no connection, so the activity must wait until the
		// test hands it the binder.
		shadowOf(app).declareComponentUnbindable(name);
		ActivityController<BookPlayActivity> controller =
				Robolectric.buildActivity(BookPlayActivity.class, intent(2, 0)).setup();
		// Half a second passes with no service; any use of the service before the bind would
		// surface here.
		Thread.sleep(500);
		Host.idle();
		// Delivers the binder by hand through the activity's own connection object.
		controller.get().musicConn.onServiceConnected(name, Host.music.onBind(null));
		Host.waitFor(() -> Host.music.isPlaying());
		assertEquals(120000, Host.music.getTotal());

		controller.pause().stop().destroy();
		// After destroy, no receiver remains for the current-time broadcast.
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.pribenix.player.currentTime")));
		// The same connection object passed to onServiceConnected must be unbound.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(controller.get().musicConn));
	}

	@Test
	public void controlsPauseResumeChangeChapterAndSeek() throws Exception {
		BookPlayActivity activity = play(2, 0);
		View playPause = activity.findViewById(R.id.bookplay_time_play_pause);
		playPause.performClick();
		// Status 2 is paused.
		assertEquals(2, Host.music.getStatue());
		assertFalse(Host.music.isPlaying());
		assertEquals(R.drawable.play_icon, background(playPause));
		playPause.performClick();
		assertTrue(Host.music.isPlaying());
		assertEquals(R.drawable.pause_icon_p, background(playPause));

		activity.findViewById(R.id.bookplay_time_play_next).performClick();
		Host.idle();
		assertEquals("正在播放：第3章", Host.text(activity, R.id.bookplay_msg_chapter));
		// Chapter 3 lasts 180000 ms.
		assertEquals(180000, Host.music.getTotal());
		activity.findViewById(R.id.bookplay_time_play_next).performClick();
		// At the last chapter, next only shows a toast.
		assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());

		SeekBar seekBar = (SeekBar) activity.findViewById(R.id.bookplay_time_seekbar);
		// setProgress alone starts no seek; the listener's onStopTrackingTouch does. 50 of 100 on
		// 180000 gives 90000.
		seekBar.setProgress(50);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
		Host.idle();
		assertEquals(90000, Host.music.getProgress());

		// Two presses step from chapter 3 down to chapter 1.
		activity.findViewById(R.id.bookplay_time_play_pre).performClick();
		activity.findViewById(R.id.bookplay_time_play_pre).performClick();
		Host.idle();
		assertEquals("正在播放：第1章", Host.text(activity, R.id.bookplay_msg_chapter));
		// At chapter 1, previous only shows a toast.
		activity.findViewById(R.id.bookplay_time_play_pre).performClick();
		assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());

		// From chapter 1, next targets chapter 2, whose file is now gone.
		assertTrue(new File(ConstantUtil.root + "pribenix/book/5/第2章.mp3").delete());
		activity.findViewById(R.id.bookplay_time_play_next).performClick();
		assertEquals("本地文件不存在", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.bookplay_tochapter).performClick();
		Host.assertOpenedChapterList(activity, 5);
	}

	@Test
	public void serviceNextAndLatestStepOneChapterAndStopAtTheEnds() throws Exception {
		play(3, 0);
		// At the last chapter, playnext leaves the rank at 3.
		Host.music.playnext();
		assertEquals(3, ConstantUtil.rank);
		Host.music.playLatest(null, null);
		Host.idle();
		assertEquals(2, ConstantUtil.rank);
		assertEquals(120000, Host.music.getTotal());
		// From chapter 2, the first call reaches chapter 1 and the second stays there.
		Host.music.playLatest(null, null);
		Host.music.playLatest(null, null);
		Host.idle();
		assertEquals(1, ConstantUtil.rank);
		assertEquals(60000, Host.music.getTotal());
		Host.music.playnext();
		Host.idle();
		assertEquals(2, ConstantUtil.rank);
		assertEquals(120000, Host.music.getTotal());
	}

	@Test
	public void endOfChapterGoesOnToTheNextDownloaded() throws Exception {
		play(1, 0);
		// 61 s passes the 60 s end of chapter 1, so playback moves on to chapter 2 at 120000 ms.
		advance(61000);
		assertTrue(Host.music.isPlaying());
		assertEquals(120000, Host.music.getTotal());
	}

	@Test
	public void chapterListPlaysAndPausesByIconAndOpensPlayerForDownloadedRow() throws Exception {
		ChapterListActivity list = Robolectric.buildActivity(ChapterListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class).putExtra("book", book))
				.setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.chapter_list_lv);
		Host.waitFor(() -> lv.getAdapter() != null);
		shadowOf(lv).populateItems();
		View playIcon = lv.getChildAt(1).findViewById(R.id.chapter_list_item_play);
		playIcon.performClick();
		Host.waitFor(() -> Host.music.isPlaying());
		assertEquals(120000, Host.music.getTotal());
		// While playing, the row's play icon shows the pause drawable.
		assertEquals(R.drawable.shelf_pause, background(playIcon));
		playIcon.performClick();
		assertFalse(Host.music.isPlaying());
		assertEquals(R.drawable.shelf_play, background(playIcon));

		// Row 1 is downloaded, so a click opens the player with rank 2.
		shadowOf(lv).performItemClick(1);
		Intent toPlay = shadowOf(list).getNextStartedActivity();
		assertEquals(BookPlayActivity.class.getName(), toPlay.getComponent().getClassName());
		assertEquals(2, toPlay.getIntExtra("rank", 0));
	}

	@Test
	public void historyRowOpensPlayAtSavedPlaceAndShelfSavesProgressOnDestroy() throws Exception {
		// History records chapter 3 at 20000 ms.
		new Dao(RuntimeEnvironment.getApplication()).updateListenHistory(book, 3, 20000);
		ActivityController<BookShelf> shelf = Robolectric.buildActivity(BookShelf.class).setup();
		// Idling lets the history page's fragment view exist before it is read.
		shelf.get().findViewById(R.id.shelf_history).performClick();
		Host.idle();
		ListView history = Host.page(shelf.get(), 1);
		assertEquals(1, history.getCount());
		shadowOf(history).performItemClick(0);
		Host.idle();
		Intent toPlay = shadowOf(shelf.get()).getNextStartedActivity();
		BookPlayActivity activity = play(toPlay);
		assertEquals("正在播放：第3章", Host.text(activity, R.id.bookplay_msg_chapter));
		// 20000 ms gives 20 s.
		assertEquals(20, Host.music.getProgress() / 1000);

		// Ten seconds later, destroying the shelf must save 30000 ms, which gives 30.
		advance(10000);
		shelf.pause().stop().destroy();
		Book saved = new Dao(RuntimeEnvironment.getApplication()).getHisrory().get(0);
		assertEquals(3, saved.getListenrank());
		assertEquals(30, saved.getPosition() / 1000);
	}

	@Test
	public void nowPlayingBarShowsOnReturnAndPausesAndResumes() throws Exception {
		// Baseline count, since threads from other tests may still be running.
		long threads = coverThreads();
		ActivityController<BookShelf> shelf = Robolectric.buildActivity(BookShelf.class).setup();
		// Nothing has played yet, so the bar is hidden.
		assertEquals(View.GONE, shelf.get().findViewById(R.id.bookshelf_bottom).getVisibility());
		shelf.pause().stop();
		play(2, 0);
		// Two returns to the shelf still give exactly one more cover thread.
		shelf.restart().start().resume();
		shelf.pause().stop().restart().start().resume();
		Host.waitFor(() -> coverThreads() == threads + 1);
		BookShelf activity = shelf.get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bookshelf_bottom).getVisibility());
		assertEquals("水浒传", Host.text(activity, R.id.bookshelf_bottom_title));
		assertEquals("第2章", Host.text(activity, R.id.bookshelf_bottom_chapter));
		View button = activity.findViewById(R.id.bookshelf_bottom_play_pause);
		button.performClick();
		// Status 2 is paused.
		assertEquals(2, Host.music.getStatue());
		assertEquals(R.drawable.bottom_play, background(button));
		button.performClick();
		assertTrue(Host.music.isPlaying());
		assertEquals(R.drawable.bottom_pause, background(button));
		shelf.pause().stop().destroy();
		// Destroying the shelf ends its cover thread.
		Host.waitFor(() -> coverThreads() == threads);
	}
}
