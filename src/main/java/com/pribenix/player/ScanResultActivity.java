/*
 * Turns scanned text into a stored book. The text is split into device, book and host parts, and a
 * signed request URL is built from them. A background thread fetches and parses the JSON reply,
 * then reports back through mHandler with one of three message codes. On a good reply the main
 * thread fills the views, starts a second thread that rounds the cover, and stores the book and
 * its chapters through Dao. The scanned host is kept in hostName and ConstantUtil.domainName and
 * also picks the image server.
 */
package com.pribenix.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.CaptureBook;
import com.pribenix.player.bean.Chapter;
import com.pribenix.player.db.Dao;
import com.pribenix.player.util.BitmapUtil;
import com.pribenix.player.util.ConstantUtil;
import com.pribenix.player.util.HttpUtils;
import com.pribenix.player.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ScanResultActivity extends Activity {

	private ImageButton scan_result_back; // 返回按钮
	private TextView scan_result_down; // 下载按钮
	private TextView scan_result_title; // 标题
	private ImageView scan_result_cover; // 封面
	private TextView scan_result_author; // 作者
	private TextView scan_result_anchor; // 主播
	private TextView scan_result_chapter; // 章节
	private TextView scan_result_summary; // 简介
	/**
	 * Rounded cover. A cover thread writes it just before posting CREATE_ROUND, and mHandler reads
	 * it when that message arrives.
	 */
	private Bitmap round;

	private Book book;
	List<Chapter> list;
	/**
	 * Parsed reply. It stays null when the body cannot be parsed, and the request thread turns
	 * that into LOAD_FAIL.
	 */
	private CaptureBook captureBook;
	private HttpResponse mHttpResponse = null;
	private HttpEntity mHttpEntity = null;

	private static final int PARSE_JSON_SUCCESS = 1;
	private static final int CREATE_ROUND = 2;
	private static final int LOAD_FAIL = 3;

	Dialog dialog;

	private String resultString;
	private DisplayImageOptions options;
	private Dao dao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan_result);
		resultString = getIntent().getExtras().getString("result");
		initView();
		initOptions();
		scan_result_title = (TextView) findViewById(R.id.scan_result_title);
		parseResultString(resultString);
		// parseResultString calls finish() for text it cannot split into five parts, so returning
		// here skips the listeners and the loading dialog.
		if (isFinishing()) {
			return;
		}
		setListener();
		// Shown before onCreate returns, so no reply can be handled before the dialog exists.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog = new Dialog(ScanResultActivity.this,R.style.add_dialog);
				dialog.setContentView(R.layout.loading_dialog);
				dialog.show();
			}
		});
	}

	/*************************************************************************
	 * 实例化view控件
	 *
	 **************************************************************************/
	private void initView() {
		scan_result_back = (ImageButton) findViewById(R.id.scan_result_back);
		scan_result_down = (TextView) findViewById(R.id.scan_result_down);
		scan_result_cover = (ImageView) findViewById(R.id.scan_result_cover);
		scan_result_title = (TextView) findViewById(R.id.scan_result_title);
		scan_result_author = (TextView) findViewById(R.id.scan_result_author);
		scan_result_anchor = (TextView) findViewById(R.id.scan_result_anchor);
		scan_result_chapter = (TextView) findViewById(R.id.scan_result_chapter);
		scan_result_summary = (TextView) findViewById(R.id.scan_result_summary);
	}

	private void setListener() {
		scan_result_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scan_result_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("book", book);
				intent.setClass(ScanResultActivity.this,
						ChapterListActivity.class);
				startActivity(intent);
			}
		});
	}
	/**************************************
	 * 
	 * 1. 解析二维码中信息
	 * 		1）拼接地址
	 * 		2) 解析json
	 * 2. 展示数据
	 * 3. 将获取到的bean对象保存到数据库
	 * 
	 ***************************************/
	

	private void parseResultString(String result) {
		Log.e("result", result);
		// 去掉"http://"前缀后按"/"拆分；不是这种地址的二维码提示后关闭
		String[] info = result.length() > 7 ? result.substring(7).split("/") : new String[0];
		if (info.length < 5) {
			Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		String url = info[0];
		Log.e("url", url);
		String deviceid = info[2]; // deviceid
		Log.e("deviceid", deviceid);
		String bookid = info[3]; // bookid
		Log.e("bookid", bookid);
		// Set before the request thread starts, so setBookDetail can rely on it when picking the
		// cover server. It is also stored in the shared ConstantUtil.domainName.
		hostName = info[4];
		Log.e("hostip", hostName);
		ConstantUtil.domainName = hostName;
		// 校验串：deviceid + bookid + 日期（yyyy-MM-dd）+ 密钥
		String codeString = deviceid + bookid + getDate() + "API_SECRET_PLACEHOLDER";
		// The check string includes the device's own date, so the code changes each calendar day.
		// The value from MD5.jiami is upper-cased before it goes into the path.
		String code = MD5.jiami(codeString).toUpperCase();
		
		// 地址格式：http://[host]/book/[deviceid]/[bookid]/[code]
		if (("stream-a.example").equals(hostName)|("stream-b.example").equals(hostName)) {
			requestUrl = "http://catalog.example/book/" + deviceid + "/"
					+ bookid + "/" + code;
		}else{
			requestUrl = "http://" + hostName + ":54345/book/" + deviceid + "/"
			+ bookid + "/" + code;
		}
		Log.e("requestUrl", requestUrl);
		
		//使用DefaultHttpClient在子线程提交网络请求
		HttpGet httpGet = new HttpGet(requestUrl);
		final DefaultHttpClient httpClient = new DefaultHttpClient();
        new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The body is read and parsed here, before the finally block shuts down the
					// connection manager that the content stream depends on.
					mHttpResponse = httpClient.execute(httpGet);
					inputStream = mHttpResponse.getEntity().getContent();
					parseJosn(inputStream);
					Message msg = new Message();
					// A body that is not the book's JSON leaves captureBook null.
					msg.what = captureBook != null ? PARSE_JSON_SUCCESS : LOAD_FAIL;
					mHandler.sendMessage(msg);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LOAD_FAIL);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/*****************************************
	 * 
	 * 处理解析完成和封面生成的消息
	 ******************************************/
	private Handler mHandler = new Handler() {
		// Created with the activity on the main thread, so messages are handled there and may
		// touch views and the dialog; the worker threads only post to it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PARSE_JSON_SUCCESS:
				dialog.dismiss();
				// A non-zero err stops here: the dialog is gone, but no view is filled and nothing
				// is saved.
				if (captureBook.getErr() != 0) { // 如果返回值的err不为0
					Toast.makeText(ScanResultActivity.this, "数据错误，请检查手机时间是否正确", Toast.LENGTH_LONG).show();
					return;
				} else {
					getBook();
					setBookDetail();
				}
				saveToDatabase();
				break;
			case CREATE_ROUND:
				scan_result_cover.setImageBitmap(round);
				break;
			case LOAD_FAIL:
				dialog.dismiss();
				Toast.makeText(ScanResultActivity.this, "获取图书信息失败", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	String hostName;
	/**
	 * Fills the text views from captureBook, where the chapter line shows the size of the chapter
	 * list, then starts a thread for the cover. The two branches differ only in the base passed to
	 * loadImageFromUrl: a fixed image host for the two fixed host names, otherwise the scanned
	 * host on port 54345.
	 */
	private void setBookDetail() {
		scan_result_title.setText(captureBook.getTitle());
		scan_result_author.setText("作者：" + captureBook.getAuthor());
		scan_result_anchor.setText("主播：" + captureBook.getAnchor());
		scan_result_chapter.setText("章节：" + captureBook.getChapter().size());
		scan_result_summary.setText(captureBook.getSummary());
		if (("stream-a.example").equals(hostName)|("stream-b.example").equals(hostName)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// A cover path that leaves external storage throws here. The catch below
						// then only prints it, no CREATE_ROUND is sent and the cover view is not
						// changed.
						checkCoverPath(captureBook.getCover());
						HttpUtils
								.loadImageFromUrl(
										captureBook.getCover(),
										"http://images.example/",ScanResultActivity.this);
						Bitmap cover = BitmapFactory
								.decodeFile(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/" + captureBook.getCover());
						round = BitmapUtil.toRoundBitmap(cover);
						Message msg=new Message();
						msg.what = CREATE_ROUND;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}else{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						checkCoverPath(captureBook.getCover());
						HttpUtils
								.loadImageFromUrl(
										captureBook.getCover(),
										"http://" + hostName + ":54345/",ScanResultActivity.this);
						Bitmap cover = BitmapFactory
								.decodeFile(Environment
										.getExternalStorageDirectory()
										.getAbsolutePath()
										+ "/" + captureBook.getCover());
						round = BitmapUtil.toRoundBitmap(cover);
						Message msg=new Message();
						msg.what = CREATE_ROUND;
						mHandler.sendMessage(msg);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();

		}	
	}
	
	/**
	 * Compares canonical paths, so ".." parts and links are resolved before the prefix test. With
	 * base /s, "img/a.jpg" gives /s/img/a.jpg and passes, while "../x.jpg" gives /x.jpg and
	 * throws. The separator is appended so a sibling such as /s2 does not pass, and a null cover
	 * throws as well.
	 */
	private static void checkCoverPath(String cover) throws IOException {
		if (cover == null) {
			throw new IOException("Invalid cover path");
		}
		File base = Environment.getExternalStorageDirectory();
		String basePath = base.getCanonicalPath();
		String target = new File(base, cover).getCanonicalPath();
		if (!target.startsWith(basePath + File.separator)) {
			throw new IOException("Invalid cover path: " + cover);
		}
	}

	private void initOptions() { // 初始化imageload参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).build();
		ImageLoader.getInstance().init(config);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_launcher) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build();
	}
	
	/************************************************
	 * 获取每本书的信息
	 ************************************************/
	private void getBook() {
		// chapterCount is the size of the reply's chapter list. chapterDown, listenrank and
		// position are not set, so the table defaults of 0 apply when the book is saved.
		book = new Book();
		book.setId(captureBook.getId());
		book.setTitle(captureBook.getTitle());
		book.setSummary(captureBook.getSummary());
		book.setCover(captureBook.getCover());
		book.setChapterCount(captureBook.getChapter().size());
		book.setAuthor(captureBook.getAuthor());
		book.setAnchor(captureBook.getAnchor());
	}
	
	
	private void saveToDatabase(){
		dao = new Dao(this);
		// The book row is written on the main thread and the chapters on a worker thread, one
		// insert each. If this id is already in booklist, SQLiteDatabase.insert returns -1 instead
		// of throwing, and the old row stays.
		dao.save(book);
		list = captureBook.getChapter();
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < list.size(); i++) {
					dao.saveChapter(list.get(i));
				}
			}
		}).start();
	}
	
	private void parseJosn(InputStream in) {
		// Syntax and read errors are only printed and leave captureBook null, which makes the
		// request thread send LOAD_FAIL.
		Gson gson = new Gson();
		try {
			captureBook = gson.fromJson(inputStream2String(in),
					CaptureBook.class);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local date in yyyy-MM-dd form, from the device clock and default time zone. It feeds the
	 * request check string, so the code changes at local midnight.
	 */
	public String getDate() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	
	InputStream inputStream;
	HttpResponse response;
	String requestUrl;
	
	public static String inputStream2String(InputStream input)
			throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(input));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		Log.e("buffer.toString()", buffer.toString());
		return buffer.toString();
	}
	
}
