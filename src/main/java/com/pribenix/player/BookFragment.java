package com.pribenix.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribenix.player.adapter.BookAdapter;
import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;

import java.util.List;

/**
 * Shows a list of books and opens a screen for the tapped one; pageIndex selects the behaviour: 0
 * opens the chapter list, 1 opens playback directly.
 */
public class BookFragment extends Fragment{
	private ListView book_shelf_listview;
	private List<Book> bookList;
	private Context mContext;
	private BookAdapter adapter;
	private int pageIndex;//页面索引
	private Book clickBook;
	private Dao dao;
	private List<Chapter> chapterList;
	
	/**
	 * Message 1 starts BookPlayActivity with the clicked book's listen rank and position, so
	 * clickBook must be set before the message is sent.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("rank", clickBook.getListenrank());
				b.putInt("position", clickBook.getPosition());
				b.putSerializable("book", clickBook);
				intent.putExtras(b);
				intent.setClass(getActivity(), BookPlayActivity.class);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
		
	};
	
	
	/** Used when the system recreates the fragment; onCreate then reloads its page's books. */
	public BookFragment() {
	}

	/**
	 * The book list and context are kept in fields; only the page index goes into the arguments,
	 * so a fragment the system recreates knows which books to load.
	 */
	public BookFragment(List<Book> list,Context contex,int index){
		bookList=list;
		mContext=contex;
		pageIndex=index;
		Bundle args = new Bundle();
		args.putInt("pageIndex", index);
		setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in the constructor; it uses the context given to the
		// constructor, or the activity when the system recreated this fragment.
		if (mContext == null) {
			mContext = getActivity();
			pageIndex = getArguments().getInt("pageIndex");
		}
		dao = new Dao(mContext);
		if (bookList == null) {
			bookList = pageIndex == 0 ? dao.getAllBook() : dao.getHisrory();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bookshelf_list, null);
		book_shelf_listview=(ListView)v.findViewById(R.id.book_shelf_listview);
		setContent();
		setLintener();
		return v;
	}
	
	private void setContent() {
		adapter=new BookAdapter(bookList,mContext,pageIndex);
		book_shelf_listview.setAdapter(adapter);
	}

	private void setLintener() {
		book_shelf_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (pageIndex) {
				case 0:// 书架页面
					clickBook = bookList.get(position);
					Intent intent = new Intent();
					intent.putExtra("book", clickBook);
					intent.setClass(getActivity(), ChapterListActivity.class);
					startActivity(intent);
					break;
				case 1:// 最近播放页面
						// 点击最近播放的章节列表，跳转到播放页面
					clickBook = bookList.get(position);
					getChapterList(clickBook.getId());
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * The message is sent right after the thread starts, without waiting for the query, so
	 * chapterList may still be unset when the handler runs; the handler uses only clickBook.
	 */
	private void getChapterList(final int bookid) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				chapterList = dao.getChaptersByBookid(bookid);
			}
		}).start();
		Message msg = new Message();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
}
