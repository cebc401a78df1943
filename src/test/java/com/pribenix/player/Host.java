package com.pribenix.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.player.adapter.FragmentAdapter;
import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.DownloadService;
import com.pribenix.player.service.MusicService;
import com.pribenix.player.util.ConstantUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import catalog.CatalogServer;
import com.sun.net.httpserver.HttpServer;

/** Does the host's part: binds the real services as Android would, and saves books as the scan does. */
public class Host {
	public static MusicService music;
	public static DownloadService download;

	/** A fresh process: the app's shared state is cleared, and the real services are bound as Android would. */
	public static void bindServices() {
		// Static fields outlive a test within the same JVM, so each test starts from this cleared
		// state.
		ConstantUtil.book = null;
		ConstantUtil.chapterList = null;
		ConstantUtil.rank = 0;
		MusicService.play_statue = 0;
		Application app = RuntimeEnvironment.getApplication();
		music = Robolectric.setupService(MusicService.class);
		// Registers the service's real binder, so an activity's bindService for that Intent
		// connects to this instance.
		bind(app, MusicService.class, music.onBind(null));
		download = Robolectric.setupService(DownloadService.class);
		bind(app, DownloadService.class, download.onBind(null));
	}

	private static void bind(Application app, Class<?> service, IBinder binder) {
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(app, service), new ComponentName(app, service), binder);
	}

	/** Saves a book of the given chapters ("第1章"...) as the scan does; listenrank and position when above 0. */
	public static Book saveBook(int id, String title, int chapters, int listenrank, int position) {
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		Book book = new Book();
		book.setId(id);
		book.setTitle(title);
		book.setAuthor("作者" + id);
		book.setAnchor("主播" + id);
		// Only the path is stored. The cover file itself is written by catalog, not here.
		book.setCover("pribenix/cover/" + id + ".png");
		book.setChapterCount(chapters);
		dao.save(book);
		for (int rank = 1; rank <= chapters; rank++) {
			Chapter chapter = new Chapter();
			chapter.setBook_id(id);
			chapter.setRank(rank);
			chapter.setTitle("第" + rank + "章");
			chapter.setAudio("audio/" + id + "/" + rank + ".mp3");
			// 3145728 bytes is shown as 3.0M, and 125 seconds as 02:05.
			chapter.setFilesize(3145728);
			chapter.setTimes(125);
			dao.saveChapter(chapter);
		}
		// With listenrank 0 the book has no listening history and stays off the history page.
		if (listenrank > 0) {
			dao.updateListenHistory(book, listenrank, position);
			book.setListenrank(listenrank);
			book.setPosition(position);
		}
		return book;
	}

	/** Writes a chapter's file where the app keeps downloads and marks it downloaded. */
	public static File downloaded(int bookId, int rank) throws IOException {
		// Must match the path the app downloads to and deletes from; ChapterListTest checks the
		// same formula.
		File file = new File(ConstantUtil.root + "pribenix/book/" + bookId + "/第" + rank + "章.mp3");
		write(file, new byte[] {1, 2, 3});
		Dao dao = new Dao(RuntimeEnvironment.getApplication());
		// Status 2 means downloaded.
		dao.updateDownStatue(2, bookId, rank);
		dao.updateChapterdown(bookId, 1);
		return file;
	}

	/** Downloads chapters 1..count of the book and lets the host's media player play chapter n for n minutes. */
	public static void playable(int bookId, int count) throws IOException {
		for (int rank = 1; rank <= count; rank++) {
			// The duration is in milliseconds with no preparation delay: chapter 2 runs 120000 ms,
			// chapter 3 runs 180000 ms.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded(bookId, rank).getPath()),
					new ShadowMediaPlayer.MediaInfo(rank * 60000, 0));
		}
	}

	/** The list of the shelf's page 0 (downloaded) or 1 (history). */
	public static ListView page(BookShelf shelf, int index) {
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.shelf_content);
		// The fragment's view exists only once the pager has created that page.
		View page = ((FragmentAdapter) pager.getAdapter()).getItem(index).getView();
		ListView list = (ListView) page.findViewById(R.id.book_shelf_listview);
		shadowOf(list).populateItems();
		return list;
	}

	/** The activity's last start opened the chapter list of the given book. */
	public static void assertOpenedChapterList(Activity from, int bookId) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(bookId, ((Book) intent.getSerializableExtra("book")).getId());
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void idle() {
		// Runs the tasks already posted to the main looper. Delayed ones wait until the clock
		// reaches them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while background threads work; fails after 10 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Deadline of 10 s. Each round idles the main looper, because background work reports back
		// through posts to it.
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			// Gives background threads time to move on between checks.
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the catalog server replacement on a data folder holding book 7 (three chapters, its
	 * cover and audio); the audio of chapter n is n * 1000 bytes of n.
	 */
	public static HttpServer catalog(File data) throws IOException {
		// Chapter titles here are 第n回, unlike saveBook's 第n章.
		StringBuilder json = new StringBuilder("{\"id\":7,\"title\":\"红楼梦\",\"author\":\"曹雪芹\","
				+ "\"anchor\":\"小明\",\"summary\":\"一部小说\",\"cover\":\"pribenix/cover/7.png\",\"chapter\":[");
		for (int rank = 1; rank <= 3; rank++) {
			// Chapter 2 is 2000 bytes, each of value 2.
			byte[] audio = new byte[rank * 1000];
			Arrays.fill(audio, (byte) rank);
			write(new File(data, "audio/7/" + rank + ".mp3"), audio);
			json.append(rank > 1 ? "," : "").append("{\"book_id\":7,\"rank\":").append(rank)
					.append(",\"title\":\"第").append(rank).append("回\",\"audio\":\"audio/7/")
					.append(rank).append(".mp3\",\"filesize\":").append(audio.length).append(",\"times\":125}");
		}
		write(new File(data, "books/7.json"), json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
		write(new File(data, "pribenix/cover/7.png"),
				Files.readAllBytes(new File("src/main/res/drawable/cover_icon.png").toPath()));
		return CatalogServer.start(data);
	}

	public static void write(File file, byte[] bytes) throws IOException {
		// Creates missing parent folders. An existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}
}
