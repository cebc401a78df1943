package com.pribenix.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChapterListTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Dao dao;
	private Book book;

	@Before
	public void setUp() throws Exception {
		Host.bindServices();
		server = Host.catalog(folder.getRoot());
		ConstantUtil.domainName = "localhost";
		dao = new Dao(RuntimeEnvironment.getApplication());
		book = Host.saveBook(7, "红楼梦", 3, 0, 0);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private ListView open() throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class);
		intent.putExtra("book", book);
		ChapterListActivity activity = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.chapter_list_lv);
		Host.waitFor(() -> list.getAdapter() != null);
		shadowOf(list).populateItems();
		return list;
	}

	private static View row(ListView list, int position, int id) {
		return list.getChildAt(position).findViewById(id);
	}

	@Test
	public void listShowsChaptersAndRefusesToPlayOneNotDownloaded() throws Exception {
		ListView list = open();
		assertEquals(3, list.getCount());
		assertEquals("第2章", ((TextView) row(list, 1, R.id.chapter_list_item_name)).getText());
		assertEquals("时间长：02:05", ((TextView) row(list, 1, R.id.chapter_list_item_length)).getText());
		assertEquals("大小3.0M", ((TextView) row(list, 1, R.id.chapter_list_item_size)).getText());
		shadowOf(list).performItemClick(0);
		assertEquals("本章节未下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void downIconDownloadsTheChapterFromTheServer() throws Exception {
		final ListView list = open();
		row(list, 1, R.id.chapter_list_item_down).performClick();
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_percent).getVisibility());
		Host.waitFor(() -> dao.getChaptersByBookid(7).get(1).getDownloadStatues() == 2);
		File file = new File(ConstantUtil.root + "pribenix/book/7/第2章.mp3");
		assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "audio/7/2.mp3").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(1, dao.getAllBook().get(0).getChapterDown());
		shadowOf(list).populateItems();
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_play).getVisibility());
		assertEquals(View.VISIBLE, row(list, 1, R.id.chapter_list_item_down).getVisibility());
		assertEquals(View.INVISIBLE, row(list, 1, R.id.chapter_list_item_percent).getVisibility());
	}

	@Test
	public void deleteIconAsksThenRemovesTheDownloadedChapter() throws Exception {
		File file = Host.downloaded(7, 1);
		ListView list = open();
		row(list, 0, R.id.chapter_list_item_down).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertFalse(file.exists());
		assertEquals(0, dao.getChaptersByBookid(7).get(0).getDownloadStatues());
		assertEquals(0, dao.getAllBook().get(0).getChapterDown());
	}
}
