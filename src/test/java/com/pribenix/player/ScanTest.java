/*
 * Drives the scan flow end to end under Robolectric: each test opens the shelf, follows its scan
 * icon to CaptureActivity, types a code into the scanner and clicks it, then builds
 * ScanResultActivity from the intent the scanner started. Results are checked on screen, in
 * toasts, in the external cover file and through Dao. setUp gives every test fresh service
 * bindings and a new HttpServer from Host.catalog over a temporary folder. tearDown stops that
 * server so it does not outlive its test.
 */
package com.pribenix.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pribenix.player.bean.Book;
import com.pribenix.player.db.Dao;
import com.sun.net.httpserver.HttpServer;
import com.zbar.lib.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Dao dao;

	@Before
	public void setUp() throws Exception {
		Host.bindServices();
		// The server is built over the rule's temporary folder, and tests change files under that
		// root, such as deleting the cover or writing books/8.json, to shape what a scan receives.
		server = Host.catalog(folder.getRoot());
		dao = new Dao(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** From the shelf's scan icon through the scanner stand-in to the scan result. */
	private ScanResultActivity scan(String text) {
		BookShelf shelf = Robolectric.buildActivity(BookShelf.class).setup().get();
		shelf.findViewById(R.id.shelf_toscan_iv).performClick();
		Intent toScanner = shadowOf(shelf).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), toScanner.getComponent().getClassName());
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, toScanner).setup().get();
		// The scanner's views are found by position: child 0 of android.R.id.content is its
		// layout, whose child 0 is the text field and child 1 the button, so reordering them in
		// CaptureActivity breaks this lookup.
		LinearLayout layout = (LinearLayout) ((android.view.ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) layout.getChildAt(0)).setText(text);
		((Button) layout.getChildAt(1)).performClick();
		// The button must close the scanner as well as start the result screen.
		assertTrue(scanner.isFinishing());
		Intent toResult = shadowOf(scanner).getNextStartedActivity();
		return Robolectric.buildActivity(ScanResultActivity.class, toResult).setup().get();
	}

	@Test
	public void scannedBookIsFetchedShownAndSaved() throws Exception {
		final ScanResultActivity result = scan("http://books.example/q/dev42/7/localhost");
		// The book is fetched asynchronously, so wait until the title is filled before reading any
		// field.
		Host.waitFor(() -> Host.text(result, R.id.scan_result_title).length() > 0);
		assertEquals("红楼梦", Host.text(result, R.id.scan_result_title));
		assertEquals("作者：曹雪芹", Host.text(result, R.id.scan_result_author));
		assertEquals("主播：小明", Host.text(result, R.id.scan_result_anchor));
		assertEquals("章节：3", Host.text(result, R.id.scan_result_chapter));
		assertEquals("一部小说", Host.text(result, R.id.scan_result_summary));
		final File cover = new File(Environment.getExternalStorageDirectory(), "pribenix/cover/7.png");
		// The cover download and the chapter saving finish after the title appears, so poll until
		// the cover file has bytes and Dao holds all 3 chapters of book 7.
		Host.waitFor(() -> cover.length() > 0 && dao.getChaptersByBookid(7).size() == 3);
		// The stored cover must match the file in the temporary folder byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "pribenix/cover/7.png").toPath()),
				Files.readAllBytes(cover.toPath()));
		Book saved = dao.getAllBook().get(0);
		assertEquals("红楼梦", saved.getTitle());
		assertEquals(3, saved.getChapterCount());
		// Index 1 is the second chapter, which checks that chapters are saved in order.
		assertEquals("第2回", dao.getChaptersByBookid(7).get(1).getTitle());

		// The download button must lead to the chapter list of the same book, id 7.
		result.findViewById(R.id.scan_result_down).performClick();
		Host.assertOpenedChapterList(result, 7);
	}

	@Test
	public void unknownBookShowsDateToastAndSavesNothing() throws Exception {
		// Book 99 has no record in the folder, so the fetch fails; the expected toast appears and
		// no book is stored.
		scan("http://books.example/q/dev42/99/localhost");
		Host.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("数据错误，请检查手机时间是否正确", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dao.getAllBook().size());
	}

	@Test
	public void aMissingCoverKeepsThePlaceholderAndABadCodeOrReplyShowsAToast() throws Exception {
		// With the cover file gone, the fetch of book 7 still succeeds but finds no image.
		assertTrue(new File(folder.getRoot(), "pribenix/cover/7.png").delete());
		final ScanResultActivity result = scan("http://books.example/q/dev42/7/localhost");
		Host.waitFor(() -> Host.text(result, R.id.scan_result_title).length() > 0);
		// The pause and Host.idle give the cover request time to end before the placeholder is
		// checked.
		Thread.sleep(500);
		Host.idle();
		ImageView cover = (ImageView) result.findViewById(R.id.scan_result_cover);
		assertEquals(R.drawable.cover_icon, shadowOf(cover.getDrawable()).getCreatedFromResId());

		// Text that is not a link closes the result screen at once, with its own toast.
		assertTrue(scan("not a link").isFinishing());
		assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());

		// A record that is not JSON makes the reply for book 8 unparsable.
		Host.write(new File(folder.getRoot(), "books/8.json"), "not json".getBytes());
		final ScanResultActivity bad = scan("http://books.example/q/dev42/8/localhost");
		Host.waitFor(() -> "获取图书信息失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed fetch, the progress dialog must have been dismissed.
		assertFalse(bad.dialog.isShowing());
		// Clearing toasts stops the next wait from being met by the identical toast left by the
		// failure above.
		ShadowToast.reset();
		// With the server stopped, the request itself fails; the server is stopped again in
		// tearDown.
		server.stop(0);
		final ScanResultActivity down = scan("http://books.example/q/dev42/7/localhost");
		Host.waitFor(() -> "获取图书信息失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(down.dialog.isShowing());
		// Only book 7 from the first scan is stored, so the failed scans saved nothing.
		assertEquals(1, dao.getAllBook().size());
	}
}
