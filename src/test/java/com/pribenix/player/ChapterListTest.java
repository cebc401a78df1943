/*
 * Robolectric tests that drive ChapterListActivity against a local catalog server started by Host.
 * They check row text, a download through the real DownloadService, progress broadcasts, release
 * of the receiver and service bindings, a duplicate request, a broken-off download, and deletion.
 * setUp gives each test the same start: services bound, the app addressing localhost, and book 7
 * saved with three chapters, none downloaded. tearDown releases the cut latch, so the raw audio
 * server thread is not left waiting.
 */
package com.pribenix.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.player.bean.Book;
import com.pribenix.player.db.Dao;
import com.pribenix.player.util.ConstantUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	/** Lets the audio server of the broken-off download cut its connection. */
	private final CountDownLatch cut = new CountDownLatch(1);
	private Dao dao;
	private Book book;
	private ActivityController<ChapterListActivity> controller;

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, because it resets shared state and registers the
		// binders that the activity's bindService calls receive.
		Host.bindServices();
		server = Host.catalog(folder.getRoot());
		ConstantUtil.domainName = "localhost";
		dao = new Dao(RuntimeEnvironment.getApplication());
		// Book 7 matches the data Host.catalog writes, so a download of chapter n finds
		// audio/7/n.mp3.
		book = Host.saveBook(7, "红楼梦", 3, 0, 0);
	}

	@After
	public void tearDown() {
		cut.countDown();
		server.stop(0);
	}

	private ListView open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class);
		intent.putExtra("book", book);
		// setup runs create, start, resume and visible.
		controller = Robolectric.buildActivity(ChapterListActivity.class, intent).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.chapter_list_lv);
		// The adapter may be set after background work, so the test polls instead of idling once.
		Host.waitFor(() -> list.getAdapter() != null);
		// Robolectric lays out no rows by itself; without populateItems, getChildAt returns null.
		shadowOf(list).populateItems();
		return list;
	}

	private static View row(ListView list, int position, int id) {
		// Child index equals list position here, because all three rows fit and the first is row
		// 0.
		return list.getChildAt(position).findViewById(id);
	}

	@Test
	public void listShowsChaptersAndRefusesToPlayOneNotDownloaded() throws Exception {
		ListView list = open();
		assertEquals(3, list.getCount());
		assertEquals("第2章", ((TextView) row(list, 1, R.id.chapter_list_item_name)).getText());
		// 125 seconds gives 02:05.
		assertEquals("时间长：02:05", ((TextView) row(list, 1, R.id.chapter_list_item_length)).getText());
		// 3145728 bytes over 1048576 gives 3.0.
		assertEquals("大小3.0M", ((TextView) row(list, 1, R.id.chapter_list_item_size)).getText());
		// Row 0 is not downloaded, so a click only shows a toast.
		shadowOf(list).performItemClick(0);
		assertEquals("本章节未下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downIconDownloadsTheChapterFromTheServer() throws Exception {
		final ListView list = open();
		row(list, 1, R.id.chapter_list_item_down).performClick();
		// The percent view appears on the click, before any bytes arrive.
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_percent).getVisibility());
		// Status 2 means downloaded.
		Host.waitFor(() -> dao.getChaptersByBookid(7).get(1).getDownloadStatues() == 2);
		// The file is named after the stored title 第2章, not the catalog's 第2回, inside a folder
		// named by the book id.
		File file = new File(ConstantUtil.root + "pribenix/book/7/第2章.mp3");
		// Chapter 2's audio is 2000 bytes, each of value 2.
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "audio/7/2.mp3").toPath()),
				Files.readAllBytes(file.toPath()));
		// The book's downloaded tally goes from 0 to 1.
		assertEquals(1, dao.getAllBook().get(0).getChapterDown());
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_play).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_down).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1, R.id.chapter_list_item_percent).getVisibility());
	}

	@Test
	public void progressIsShownOnceTheListIsLoadedAndLeavingReleasesReceiverAndServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// 1000 of 4000 bytes should show as 25%.
		Intent update = new Intent("com.pribenix.action.download.update").putExtra("bookId", 7)
				.putExtra("rank", 2).putExtra("statue", 1).putExtra("currentSize", 1000).putExtra("length", 4000);
		// create only, so the first broadcast arrives before the list exists.
		controller = Robolectric.buildActivity(ChapterListActivity.class,
				new Intent(app, ChapterListActivity.class).putExtra("book", book)).create();
		app.sendBroadcast(update);
		Host.idle();
		final ListView list = (ListView) controller.start().resume().visible().get().findViewById(R.id.chapter_list_lv);
		Host.waitFor(() -> list.getAdapter() != null);
		// This second broadcast reaches a loaded list, and it is the one that sets the row's text.
		app.sendBroadcast(update);
		Host.idle();
		shadowOf(list).populateItems();
		assertEquals("25%", ((TextView) row(list, 1, R.id.chapter_list_item_percent)).getText());

		// A baseline is taken because earlier lifecycle steps may already have recorded unbinds.
		int unbound = shadowOf(app).getUnboundServiceConnections().size();
		controller.pause().stop().destroy();
		assertFalse(shadowOf(app).hasReceiverForIntent(update));
		// Two more unbinds: the music connection and the download connection.
		assertEquals(unbound + 2, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void aChapterDownloadsOnceAndOneThatBreaksOffIsReset() throws Exception {
		// The catalog server is stopped and a raw socket on port 54345 serves the audio, so the
		// test decides when the connection breaks.
		server.stop(0);
		final AtomicInteger requests = new AtomicInteger();
		final ServerSocket audio = new ServerSocket(54345);
		new Thread(() -> {
			try (Socket socket = audio.accept()) {
				requests.incrementAndGet();
				socket.getInputStream().read(new byte[4096]);
				// The header promises 3000 bytes but only 1000 follow, so the download is left
				// mid-body.
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".getBytes());
				socket.getOutputStream().write(new byte[1000]);
				cut.await();
				// Linger with a timeout of 0 makes close send a reset, so the client gets an error
				// instead of a plain end of stream.
				socket.setSoLinger(true, 0);
				audio.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		final ListView list = open();
		row(list, 1, R.id.chapter_list_item_down).performClick();
		// Waits until DownloadService has taken up the chapter.
		Host.waitFor(() -> Host.download.getCurrentDownInfo() != null);
		// A second activity asks for the same chapter again; the download list must still hold one
		// entry.
		ListView again = open();
		row(again, 1, R.id.chapter_list_item_down).performClick();
		assertEquals(1, Host.download.getDownList().size());

		// Releases the server, which resets the connection mid-download.
		cut.countDown();
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载失败：第2章", ShadowToast.getTextOfLatestToast());
		// The partly written file must be gone.
		assertFalse(new File(ConstantUtil.root + "pribenix/book/7/第2章.mp3").exists());
		// The duplicate request never opened a second connection.
		assertEquals(1, requests.get());
		shadowOf(list).populateItems();
		// The row is back to downloadable: down icon shown, percent hidden.
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_down).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1, R.id.chapter_list_item_percent).getVisibility());
	}

	@Test
	public void deleteIconAsksThenRemovesTheDownloadedChapter() throws Exception {
		// Writes the file and marks the chapter downloaded, with the book's tally at 1.
		File file = Host.downloaded(7, 1);
		ListView list = open();
		// On a downloaded row, the down icon asks for confirmation before deleting.
		row(list, 0, R.id.chapter_list_item_down).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(file.exists());
		// Status and tally both go back to 0.
		assertEquals(0, dao.getChaptersByBookid(7).get(0).getDownloadStatues());
		assertEquals(0, dao.getAllBook().get(0).getChapterDown());
	}
}
