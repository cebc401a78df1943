/*
 * Feeds a ListView with one row per book. Each row view is built once, and its child views are
 * found again through a holder kept as the row's tag. Covers are decoded from external storage on
 * every bind, and a bundled drawable is used when decoding fails.
 */
package com.pribenix.player.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenix.player.R;
import com.pribenix.player.bean.Book;

import java.util.List;

/**
 * One shelf row a book. The delete icon's tag is the row position, which BookShelf.DeleteItem
 * reads; pageIndex 0 counts downloaded chapters, 1 shows the chapter the listener reached.
 */
public class BookAdapter extends BaseAdapter {
	private List<Book> bookList;
	private Context mContext;
	/**
	 * Fixed at construction: 0 gives the download tally, and any other value gives the history
	 * line.
	 */
	private int pageIndex;

	public BookAdapter(List<Book> list, Context context, int pageIndex) {
		bookList = list;
		mContext = context;
		this.pageIndex = pageIndex;
	}

	@Override
	public int getCount() {
		return bookList.size();
	}

	@Override
	public Object getItem(int position) {
		return bookList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list positions, not Book ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.bookshelf_list_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.bookshelf_list_item_cover);
			holder.title = (TextView) convertView.findViewById(R.id.bookshelf_list_item_title);
			holder.author = (TextView) convertView.findViewById(R.id.bookshelf_list_item_author);
			holder.total = (TextView) convertView.findViewById(R.id.bookshelf_list_item_total);
			holder.delete = (ImageView) convertView.findViewById(R.id.bookshelf_list_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Book book = bookList.get(position);
		// Set on every bind, because a recycled row may have shown another position before.
		holder.delete.setTag(position);
		// getCover is a path relative to external storage, such as pribenix/cover/7.png.
		// decodeFile gives null when the file is missing or cannot be read.
		Bitmap cover = BitmapFactory.decodeFile(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + book.getCover());
		if (cover != null) {
			holder.cover.setImageBitmap(cover);
		} else {
			// This also replaces a recycled row's previous cover.
			holder.cover.setImageResource(R.drawable.shelf_cover);
		}
		holder.title.setText(book.getTitle());
		holder.author.setText("作者：" + book.getAuthor());
		if (pageIndex == 0) {
			// Two of three chapters downloaded reads 2/3 after the label.
			holder.total.setText("已下载：" + book.getChapterDown() + "/"
					+ book.getChapterCount());
		} else {
			holder.total.setText("听到第" + book.getListenrank() + "章");
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView cover;
		TextView title;
		TextView author;
		TextView total;
		ImageView delete;
	}
}
