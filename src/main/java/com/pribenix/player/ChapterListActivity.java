/*
 * Shows the chapters of one book, passed in as the serialized "book" extra, and lets the user
 * download, delete and play each chapter. onCreate binds the download and music services through
 * the application context and registers a receiver for download progress and finish broadcasts. It
 * then reads the chapters on a worker thread and hands them to the UI thread through mHandler,
 * which sets the adapter. play_pause and download take the clicked row view, whose tag holds the
 * row position set by getView. The playing chapter is kept in the static fields
 * ConstantUtil.chapterList, book and rank, which playChapter writes and play_pause reads.
 */
package com.pribenix.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.service.DownloadService;
import com.pribenix.player.service.MusicService;
import com.pribenix.player.util.ConstantUtil;
import com.pribenix.player.util.FileUtil;
import com.pribenix.player.util.StringUtils;

import java.io.File;
import java.util.List;

public class ChapterListActivity extends Activity{
	
	/**
	 * Message code the loader thread in getChapterList sends once chapterList has been filled.
	 */
	private static final int LOAD_CHAPTER_SUCCESS = 1;
	//章节列表
	private List<Chapter> chapterList;
	
	private ListView chapter_list_lv;
	private ChapterAdapter chapterAdapter;
	
	private ImageButton chapter_list_back;
	private TextView chapter_list_title;
	private Book book;
	/**
	 * Copied from book in init; the receiver compares each broadcast's bookId extra against it.
	 */
	private int bookId;
	
	public Dao dao;
	private DownloadService mDownloadService;
	private UpdateDownProgress receiver;
	private MusicService mMusicservice;
	/**
	 * Position of the row whose play button was last pressed; playChapter turns it into a 1-based
	 * rank.
	 */
	private int index;
	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage and
	 * setContent run there, and the worker thread never touches views.
	 */
	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_CHAPTER_SUCCESS:
				setContent();
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.chapter_list);
		
		//绑定下载服务
		Intent downIntent = new Intent(this,DownloadService.class);
		// Bound through the application context, so the binding is not tied to this activity's
		// context; onDestroy unbinds both.
		getApplication().bindService(downIntent, downConn, Context.BIND_AUTO_CREATE);
		//绑定音乐服务
		Intent musicIntent = new Intent(this,MusicService.class);
		getApplication().bindService(musicIntent, musicConn, Context.BIND_AUTO_CREATE);

		IntentFilter mFilter = new IntentFilter();
	   	mFilter.addAction(ConstantUtil.ACTION_DOWN_FINISH);
	   	mFilter.addAction(ConstantUtil.ACTION_DOWN_UPDATE);
	   	receiver = new UpdateDownProgress();
	   	// On API 33 and above the receiver is registered as not exported, so other apps cannot
	   	// deliver these actions to it; older versions have no such flag.
	   	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	   		registerReceiver(receiver,mFilter,Context.RECEIVER_NOT_EXPORTED);
	   	} else {
	   		registerReceiver(receiver,mFilter);
	   	}
		
		// init must come first, because getChapterList and initView both read book. The list adapter
		// is set later, through mHandler, once the background query finishes.
		init();
		getChapterList();
		initView();
		setListener();
	}
	private void init(){
		// The launching intent must carry a Book under "book", because its id is read straight
		// away.
		book = (Book) getIntent().getSerializableExtra("book");
		bookId = book.getId();
		dao = new Dao(this);
	}
	private void initView(){
		chapter_list_lv = (ListView) findViewById(R.id.chapter_list_lv);
		chapter_list_back = (ImageButton) findViewById(R.id.chapter_list_back);
		chapter_list_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChapterListActivity.this.finish();
				
			}
		});
		chapter_list_title = (TextView) findViewById(R.id.chapter_list_title);
		chapter_list_title.setText(book.getTitle());
	}
	
	/**
	 * Until this query finishes and the message arrives, the list has no adapter, so there are no
	 * rows to tap and the receiver skips its row updates.
	 */
	private void getChapterList(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				chapterList = dao.getChaptersByBookid(book.getId());
				Message msg = new Message();
				msg.what = LOAD_CHAPTER_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * The adapter gets the same list object, so in-place changes made by download and the receiver
	 * appear after notifyDataSetChanged.
	 */
	private void setContent(){
		chapterAdapter = new ChapterAdapter(chapterList, ChapterListActivity.this);
		chapter_list_lv.setAdapter(chapterAdapter);
	}
	/**
	 * Row taps act only on fully downloaded chapters; the other states just show a toast.
	 */
	private void setListener(){
		chapter_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 0: 未下载, 1: 正在下载, 2: 已下载
				int downStatue = chapterList.get(position).getDownloadStatues();
				switch (downStatue) {
				case DownloadService.INIT:
					Toast.makeText(ChapterListActivity.this, "本章节未下载", Toast.LENGTH_SHORT).show();
					break;
				case DownloadService.DOWNLOADING:
					Toast.makeText(ChapterListActivity.this, "本章节正在下载", Toast.LENGTH_SHORT).show();
					break;
				case DownloadService.FINISH:
					// Rank is 1-based, so tapping the third row (position 2) sends rank 3;
					// "position" carries the book's own position value.
					Intent intent = new Intent();
			    	Bundle extras = new Bundle();
			    	extras.putInt("rank", position+1);
			    	extras.putInt("position", book.getPosition());
			    	extras.putSerializable("book", book);
			    	intent.putExtras(extras);
			    	intent.setClass(ChapterListActivity.this, BookPlayActivity.class);
			    	startActivity(intent);
					break;
				default:
					break;
				}
				
			}
		});
	}
	/**
	 * The view's tag is the row position from getView. A finished chapter asks for confirmation
	 * and then deletes it, a chapter not yet downloaded starts downloading, and a chapter already
	 * downloading is left alone.
	 */
	public void download(View view){
		final int pos = (Integer) view.getTag();
		int downStatue = chapterList.get(pos).getDownloadStatues();
		if (downStatue==DownloadService.FINISH) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ChapterListActivity.this);
			builder.setMessage("确定要删除吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							Chapter chapter = chapterList.get(pos);
							// The file is found by chapter title and book id, the same layout
							// playChapter uses to read it.
							String fileName = chapter.getTitle() + ".mp3";
							String localUrl = ConstantUtil.root + "pribenix/book/"
									+chapter.getBook_id()+"/"+fileName;
							FileUtil.deleteFile(new File(localUrl));
							
							// Clears the stored status and takes one from the book's downloaded
							// count, then updates the in-memory row so the list redraws without a
							// reload.
							dao.updateDownStatue(DownloadService.INIT, chapter.getBook_id(), chapter.getRank());
							dao.updateChapterdown(chapter.getBook_id(), 0);
							// Rows are matched by rank rather than by position.
							for (int i = 0; i < chapterList.size(); i++) {
							if(chapterList.get(i).getRank()==chapter.getRank()){
									chapterList.get(i).setDownloadStatues(DownloadService.INIT);
									chapterAdapter.notifyDataSetChanged();
								}
							}

						}
					});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					});

			builder.create().show();
		}else if(downStatue==DownloadService.INIT){
			// The percent text sits in the same FrameLayout as this button. Swapping them at once
			// gives feedback before the first progress broadcast redraws the row.
			TextView percent = (TextView) ((FrameLayout)view.getParent()).findViewById(R.id.chapter_list_item_percent);
			percent.setVisibility(View.VISIBLE);
			view.setVisibility(View.INVISIBLE);
			mDownloadService.downLoad(chapterList.get(pos));
		}
	}
	/**
	 * Compares the tapped row with the chapter at index ConstantUtil.rank-1 of the static list;
	 * for example, rank 4 reads index 3. If the book id and rank both match, playback toggles
	 * between pause and continue. Any other case, including nothing played yet, starts the tapped
	 * chapter.
	 */
	public void play_pause(View view){
		int pos = (Integer) view.getTag();
		// This must be set before playChapter runs, because playChapter reads it to compute the
		// rank.
		index = pos;
		if (ConstantUtil.chapterList!=null) {
			Log.e("ConstantUtil.rank", ConstantUtil.rank+"");
			Chapter chapter = ConstantUtil.chapterList.get(ConstantUtil.rank-1);
			if (ConstantUtil.book.getId()==chapterList.get(pos).getBook_id()) {
				if (chapter.getRank()==chapterList.get(pos).getRank()) {
					if (mMusicservice.isPlaying()) {
						mMusicservice.pause();
						view.setBackgroundResource(R.drawable.shelf_play);
					}else if (!mMusicservice.isPlaying()) {
						mMusicservice.continuePlay();
						view.setBackgroundResource(R.drawable.shelf_pause);
					}
				}else {
					playChapter(chapterList.get(pos));
					view.setBackgroundResource(R.drawable.shelf_pause);
				}
			}else {
				playChapter(chapterList.get(pos));
				view.setBackgroundResource(R.drawable.shelf_pause);
			}
		}else {
			playChapter(chapterList.get(pos));
			view.setBackgroundResource(R.drawable.shelf_pause);
		}
	}
	/**
	 * Publishes this book's list and the tapped rank in the static fields, then asks the music
	 * service to play the local mp3.
	 */
	private void playChapter(Chapter chapter){
		ConstantUtil.chapterList = chapterList;
		ConstantUtil.book = book;
		// Row position 0 becomes rank 1, matching the rank-1 lookup in play_pause.
		ConstantUtil.rank = index+1;
		String fileName = chapter.getTitle() + ".mp3";
		// The path layout root + "pribenix/book/<bookId>/<title>.mp3" must match the one used for
		// deleting in download().
		String localUrl = ConstantUtil.root + "pribenix/book/"
				+chapter.getBook_id()+"/"+fileName;
		// The service is called only when the mp3 is on disk; the static fields above are set
		// either way.
		if (new File(localUrl).exists()) {
			mMusicservice.playChapter(localUrl, ConstantUtil.rank, book.getPosition());
		}else {
			Toast.makeText(this, "章节文件不存在", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Mirrors onCreate: the receiver and both bindings are released through the same contexts
		// they were made with.
		unregisterReceiver(receiver);
		getApplication().unbindService(downConn);
		getApplication().unbindService(musicConn);
		super.onDestroy();
	}

	
	/**
	 * Turns each chapter into a row whose buttons and percent text depend on its download status.
	 */
	public class ChapterAdapter extends BaseAdapter{

		private List<Chapter> chapterList;
		private ChapterListActivity mContext;
		
		public ChapterAdapter(List<Chapter> chapterList, ChapterListActivity context) {
			super();
			this.chapterList = chapterList;
			mContext = context;
		}

		@Override
		public int getCount() {
			return chapterList.size();
		}
		@Override
		public Object getItem(int position) {
			return chapterList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply the positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its views looked up only once; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chapter_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.chapter_list_item_name);
				holder.length = (TextView) convertView.findViewById(R.id.chapter_list_item_length);
				holder.size=(TextView) convertView.findViewById(R.id.chapter_list_item_size);
				holder.percent = (TextView) convertView.findViewById(R.id.chapter_list_item_percent);
				holder.play = (ImageView) convertView.findViewById(R.id.chapter_list_item_play);
				holder.down = (ImageView) convertView.findViewById(R.id.chapter_list_item_down);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The tags are reset on every call because a recycled view may now show a different
			// row, and download and play_pause read them.
			holder.percent.setTag(position);
			holder.down.setTag(position);
			holder.play.setTag(position);
			if (chapterList.get(position).getDownloadStatues()==DownloadService.FINISH) {
				holder.play.setVisibility(View.VISIBLE);
				holder.percent.setVisibility(View.INVISIBLE);
				holder.down.setVisibility(View.VISIBLE);
				holder.down.setBackgroundResource(R.drawable.down_delete_icon);
			}else if(chapterList.get(position).getDownloadStatues()==DownloadService.DOWNLOADING){
				// Bytes done times 100 over the file size, so 256 done of 1024 shows 25%.
				String downPercent = chapterList.get(position).getPercent() * 100 / chapterList.get(position).getFilesize() + "%";
				holder.play.setVisibility(View.INVISIBLE);
				holder.down.setVisibility(View.INVISIBLE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.percent.setText(downPercent);
			}else {
				holder.play.setVisibility(View.INVISIBLE);
				holder.percent.setVisibility(View.INVISIBLE);
				holder.down.setVisibility(View.VISIBLE);
				holder.down.setBackgroundResource(R.drawable.down_icon);
			}
			holder.name.setText(chapterList.get(position).getTitle());
			// The size is divided by 1024 twice, so 3145728 bytes gives 3.0 before rounding to two
			// places.
			double sizeMb = StringUtils.round((chapterList.get(position).getFilesize()/1024.00/1024.00), 2);
			holder.length.setText("时间长："+StringUtils.getTimeString(chapterList.get(position).getTimes()));
			holder.size.setText("大小" + sizeMb + "M");
			
			return convertView;
		}
			
		/**
		 * Caches a row's child views so getView skips findViewById on recycled rows.
		 */
		public class ViewHolder{
			public TextView percent;
			public TextView name;
			public TextView length;
			public TextView size;
			public ImageView down;
			public ImageView play;
		}
	}

	/**
	 * Only reacts to broadcasts whose bookId equals this screen's book. Rows are matched by rank,
	 * not position, once the list is shown; a broadcast before that finds no rows to update.
	 */
	private class UpdateDownProgress extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 Log.e("action", action);
			 // Progress extras that are missing default to 0.
			 if(action.equals(ConstantUtil.ACTION_DOWN_UPDATE)){
				 int bookID = intent.getIntExtra("bookId", 0);
				 if (bookID==bookId && chapterAdapter != null) {
					 int currentSize = intent.getIntExtra("currentSize", 0);
					 int rank = intent.getIntExtra("rank", 0);
					 int statue = intent.getIntExtra("statue", 0);
					 int length = intent.getIntExtra("length", 0);
					 for (int i = 0; i < chapterList.size(); i++) {
						 if (chapterList.get(i).getRank()==rank) {
							 // Percent holds the bytes done; the total length also comes from the
							 // broadcast, so getView can work out the percentage.
							 chapterList.get(i).setPercent(currentSize);
							 chapterList.get(i).setDownloadStatues(statue);
							 chapterList.get(i).setFilesize(length);
							 chapterAdapter.notifyDataSetChanged();
						 }
					 }
				}
			 }else if(action.equals(ConstantUtil.ACTION_DOWN_FINISH)){
				 // The finished status is written to the database even before the list is shown;
				 // the in-memory rows are updated only once the adapter exists.
				 int bookID = intent.getIntExtra("bookId", 0);
				 if (bookID==bookId) {
					 int statue = intent.getIntExtra("statue", 0);
					 int rank = intent.getIntExtra("rank", 0);
					 Log.e("statue", statue+"");
					 dao.updateDownStatue(statue,bookID,rank);
					 // Counterpart of the updateChapterdown call with 0 in the delete path of
					 // download.
					 dao.updateChapterdown(bookID,1);
					 for (int i = 0; chapterAdapter != null && i < chapterList.size(); i++) {
						 if (chapterList.get(i).getRank()==rank) {
							 chapterList.get(i).setDownloadStatues(statue);
							 chapterAdapter.notifyDataSetChanged();
						 }
					 }
				 }
			 }
		}
	}
	/**
	 * mDownloadService stays null until the binding connects, and download calls it directly.
	 */
	private ServiceConnection downConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mDownloadService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// The binder is cast to DownloadService.DownloadServiceBinder, whose getService gives
			// the service instance.
			mDownloadService = ((DownloadService.DownloadServiceBinder)service).getService();
		}
	};
	/**
	 * mMusicservice stays null until connected; play_pause and playChapter call it directly.
	 */
	public ServiceConnection musicConn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mMusicservice  = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mMusicservice = ((MusicService.MusicServiceBinder)service).getService();
		}
	};

}
