package com.pribenix.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@Before
	public void setUp() {
		Host.bindServices();
		Host.saveBook(1, "三国演义", 3, 0, 0);
		Host.saveBook(2, "西游记", 2, 2, 5000);
	}

	@Test
	public void launcherOpensShelfWithBothBooks() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pribenix.player");
		assertEquals(BookShelf.class.getName(), launch.getComponent().getClassName());
		BookShelf shelf = Robolectric.buildActivity(BookShelf.class, launch).setup().get();
		Host.idle();
		ListView list = (ListView) shelf.findViewById(R.id.book_shelf_listview);
		assertEquals(2, list.getCount());
		shadowOf(list).populateItems();
		assertEquals("三国演义", ((TextView) list.getChildAt(0).findViewById(R.id.bookshelf_list_item_title)).getText());
		assertEquals("已下载：0/3", ((TextView) list.getChildAt(0).findViewById(R.id.bookshelf_list_item_total)).getText());
	}
}
