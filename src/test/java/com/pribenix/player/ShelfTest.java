/*
 * Tests the shelf screen under Robolectric over two books seeded in setUp. Book 1 has 3 chapters.
 * Book 2 carries the nonzero listen rank and position that the history delete resets to 0. Page 0
 * of the ViewPager lists every book, and page 1 only books with listening history. The tests cover
 * the launcher intent, tab switching, reloading on return, restoring after recreation, opening a
 * chapter list, both delete paths and the intro screen.
 */
package com.pribenix.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenix.player.bean.Book;
import com.pribenix.player.db.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	private Dao dao;

	@Before
	public void setUp() {
		Host.bindServices();
		Host.saveBook(1, "三国演义", 3, 0, 0);
		Host.saveBook(2, "西游记", 2, 2, 5000);
		// Dao is created after seeding and reads the same application database the shelf shows.
		dao = new Dao(RuntimeEnvironment.getApplication());
	}

	private BookShelf shelf() {
		return Robolectric.buildActivity(BookShelf.class).setup().get();
	}

	/**
	 * Rows are found by child index, which only works for rows the list has laid out.
	 */
	private static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps a row's delete icon and confirms the question, which it returns. */
	private static String deleteRow(ListView list, int row) {
		// The question is read before confirming. Host.idle then lets the list refresh before
		// callers count rows.
		list.getChildAt(row).findViewById(R.id.bookshelf_list_item_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String question = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		return question;
	}

	@Test
	public void launcherOpensShelfWithBothBooks() {
		// The manifest's launcher intent must target BookShelf.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pribenix.player");
		assertEquals(BookShelf.class.getName(), launch.getComponent().getClassName());
		BookShelf shelf = Robolectric.buildActivity(BookShelf.class, launch).setup().get();
		ListView books = Host.page(shelf, 0);
		// Both seeded books appear, with book 1 first.
		assertEquals(2, books.getCount());
		assertEquals("三国演义", text(books, 0, R.id.bookshelf_list_item_title));
		assertEquals("作者：作者1", text(books, 0, R.id.bookshelf_list_item_author));
		assertEquals("已下载：0/3", text(books, 0, R.id.bookshelf_list_item_total));
	}

	@Test
	public void tabsSwitchPagesAndHistoryListsOnlyListenedBooks() {
		BookShelf shelf = shelf();
		View downArrow = shelf.findViewById(R.id.shelf_title_downlist_arrow);
		View historyArrow = shelf.findViewById(R.id.shelf_title_history_arrow);
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.shelf_content);
		shelf.findViewById(R.id.shelf_history).performClick();
		Host.idle();
		// The history tab moves the pager to page 1 and swaps which arrow is visible; the book tab
		// below reverses both.
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, downArrow.getVisibility());
		assertEquals(View.VISIBLE, historyArrow.getVisibility());
		ListView history = Host.page(shelf, 1);
		// Only book 2 has listening history, so the history page holds one row.
		assertEquals(1, history.getCount());
		assertEquals("西游记", text(history, 0, R.id.bookshelf_list_item_title));
		assertEquals("听到第2章", text(history, 0, R.id.bookshelf_list_item_total));
		shelf.findViewById(R.id.shelf_book).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.VISIBLE, downArrow.getVisibility());
		assertEquals(View.INVISIBLE, historyArrow.getVisibility());
	}

	@Test
	public void returningToTheShelfReloadsTheBooks() {
		ActivityController<BookShelf> shelf = Robolectric.buildActivity(BookShelf.class).setup();
		// A book saved while the shelf is stopped must appear after restart, so the list is
		// reloaded when the shelf returns and not only when it is created.
		shelf.pause().stop();
		Host.saveBook(3, "水浒传", 1, 0, 0);
		shelf.restart().start().resume();
		assertEquals(3, Host.page(shelf.get(), 0).getCount());
	}

	@Test
	public void recreatedShelfShowsItsRestoredPages() {
		ActivityController<BookShelf> shelf = Robolectric.buildActivity(BookShelf.class).setup();
		// After recreate, the pages are read straight from the pager's children to check the
		// restored views themselves.
		shelf.recreate();
		ViewPager pager = (ViewPager) shelf.get().findViewById(R.id.shelf_content);
		ListView books = (ListView) pager.getChildAt(0).findViewById(R.id.book_shelf_listview);
		ListView history = (ListView) pager.getChildAt(1).findViewById(R.id.book_shelf_listview);
		assertEquals(2, books.getCount());
		assertEquals(1, history.getCount());
	}

	@Test
	public void tappingABookOpensItsChapterList() {
		BookShelf shelf = shelf();
		// Item 1 is book 2, so the chapter list opened must be for id 2.
		shadowOf(Host.page(shelf, 0)).performItemClick(1);
		Host.assertOpenedChapterList(shelf, 2);
	}

	@Test
	public void deleteOnPageZeroRemovesBookChaptersAndFolder() throws Exception {
		// The parent of book 1's downloaded chapter file is the book's folder, which the delete
		// must remove.
		File folder = Host.downloaded(1, 1).getParentFile();
		BookShelf shelf = shelf();
		assertEquals("确定要删除本书及其文件吗?", deleteRow(Host.page(shelf, 0), 0));
		assertFalse(folder.exists());
		// Book 1 is gone with its chapters, and book 2 remains as the only row.
		assertEquals(1, dao.getAllBook().size());
		assertEquals(0, dao.getChaptersByBookid(1).size());
		assertEquals(1, Host.page(shelf, 0).getCount());
		assertEquals("西游记", text(Host.page(shelf, 0), 0, R.id.bookshelf_list_item_title));
	}

	@Test
	public void deleteOnPageOneClearsTheHistoryOnly() {
		BookShelf shelf = shelf();
		shelf.findViewById(R.id.shelf_history).performClick();
		Host.idle();
		assertEquals("确定要删除收听记录吗?", deleteRow(Host.page(shelf, 1), 0));
		// Book 2 is still stored at index 1; only its listen rank and position are cleared.
		Book book = dao.getAllBook().get(1);
		assertEquals("西游记", book.getTitle());
		assertEquals(0, book.getListenrank());
		assertEquals(0, book.getPosition());
		assertEquals(0, Host.page(shelf, 1).getCount());
	}

	@Test
	public void introIconOpensIntroductionWhoseBackCloses() {
		BookShelf shelf = shelf();
		shelf.findViewById(R.id.shelf_tointro_iv).performClick();
		Intent intent = shadowOf(shelf).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), intent.getComponent().getClassName());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
		intro.findViewById(R.id.intro_back_iv).performClick();
		// The intro's back icon finishes the activity.
		assertTrue(intro.isFinishing());
	}
}
