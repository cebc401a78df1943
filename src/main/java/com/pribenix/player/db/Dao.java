/*
 * Reads and writes the booklist and bookchapter tables through DBOpenHelper. Every method opens
 * the database itself. save, saveChapter and the three queries close it afterwards; the delete and
 * update methods leave it open. Queries copy each row into a new Book or Chapter. The update
 * methods change the counters, history and statuses that save and saveChapter leave unwritten.
 */
package com.pribenix.player.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pribenix.player.bean.Book;
import com.pribenix.player.bean.Chapter;

import java.util.ArrayList;
import java.util.List;

public class Dao {

	private DBOpenHelper dbOpenHelper;

	public Dao(Context context) {
		dbOpenHelper = new DBOpenHelper(context);
	}
	
	/**
	 * 删除指定id的书目
	 * @param id
	 */
	public void delete(int id) { 
		// Removes only the booklist row; the book's chapters stay until deleteChapter is called
		// with the same id.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.delete("booklist", "id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * 删除指定书目的所有章节
	 * @param id
	 */
	public void deleteChapter(int id) {  
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		db.delete("bookchapter", "book_id = ?", new String[] { String.valueOf(id) });
	}

	/**
	 * id comes from the book, not from the table. A second save of the same id fails inside
	 * insert, which returns -1 rather than throwing, and the existing row is unchanged.
	 * chapterDown, listenrank and position are not written and start at 0.
	 */
	public void save(Book book) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("id", book.getId());
		values.put("title", book.getTitle());
		values.put("summary", book.getSummary());
		values.put("cover", book.getCover());
		values.put("author", book.getAuthor());
		values.put("anchor", book.getAnchor());
		values.put("chapterCount", book.getChapterCount());
		db.insert("booklist", null, values);// 执行插入操作
		db.close();
	}

	public void saveChapter(Chapter chapter) {
		// Opens and closes the database on each call, so saving n chapters costs n open/close
		// cycles. downloadstatues is not written and has no default.
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("book_id", chapter.getBook_id());
		values.put("rank", chapter.getRank());
		values.put("title", chapter.getTitle());
		values.put("audio", chapter.getAudio());
		values.put("filesize", chapter.getFilesize());
		values.put("times", chapter.getTimes());
		db.insert("bookchapter", null, values);
		db.close();
	}
	
	/**
	 * 获取本地保存的所有书目
	 * @return 书目列表
	 */
	public List<Book> getAllBook() {
		// No ORDER BY, so rows come in whatever order SQLite returns them; an empty table gives an
		// empty list.
		List<Book> bookList = new ArrayList<Book>();
		String sql = "select * from booklist";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.setId(cursor.getInt(cursor.getColumnIndex("id")));
			book.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			book.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			book.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			book.setAnchor(cursor.getString(cursor.getColumnIndex("anchor")));
			book.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
			book.setChapterDown(cursor.getInt(cursor.getColumnIndex("chapterDown")));
			book.setListenrank(cursor.getInt(cursor.getColumnIndex("listenrank")));
			book.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			bookList.add(book);
		}
		cursor.close();
		db.close();
		return bookList;
	}

	/**
	 * listenrank属性大于0即视为听过
	 * @return 书目列表
	 */
	public List<Book> getHisrory() {
		// listenrank defaults to 0 and only updateListenHistory changes it. Only books given a
		// rank above 0 there are returned, and storing rank 0 drops a book from this list again.
		List<Book> bookList = new ArrayList<Book>();
		String sql = "select * from booklist where listenrank > 0";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			Book book = new Book();
			book.setId(cursor.getInt(cursor.getColumnIndex("id")));
			book.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			book.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			book.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			book.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
			book.setAnchor(cursor.getString(cursor.getColumnIndex("anchor")));
			book.setChapterCount(cursor.getInt(cursor.getColumnIndex("chapterCount")));
			book.setChapterDown(cursor.getInt(cursor.getColumnIndex("chapterDown")));
			book.setListenrank(cursor.getInt(cursor.getColumnIndex("listenrank")));
			book.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
			bookList.add(book);
		}
		cursor.close();
		db.close();
		return bookList;
	}

	/*************************************************
	 * 获取指定书目的所有章节
	 *************************************************/
	public List<Chapter> getChaptersByBookid(int id) {
		// The id is bound as a query argument. There is no ORDER BY, so callers that need chapters
		// in rank order must sort them. The row's own id and playStatues are not read.
		List<Chapter> chapterList = new ArrayList<Chapter>();
		String sql = "select * from bookchapter where book_id = ?";
		SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });
		while (cursor.moveToNext()) {
			Chapter chapter = new Chapter();
			chapter.setBook_id(cursor.getInt(cursor.getColumnIndex("book_id")));
			chapter.setRank(cursor.getInt(cursor.getColumnIndex("rank")));
			chapter.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			chapter.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
			chapter.setFilesize(cursor.getInt(cursor.getColumnIndex("filesize")));
			chapter.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
			chapter.setDownloadStatues(cursor.getInt(cursor.getColumnIndex("downloadstatues")));
			chapterList.add(chapter);
		}
		cursor.close();
		db.close();
		return chapterList;
	}
	
	/**
	 * Only book.getId() is used to find the row. listenrank and position are overwritten, and
	 * nothing changes if that id is not stored.
	 */
	public void updateListenHistory(Book book, int rank, int position){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		int bookid = book.getId();
		ContentValues cv = new ContentValues();
		cv.put("listenrank", rank);
		cv.put("position", position);
		db.update("booklist", cv, "id = ?", new String[] {String.valueOf(bookid)});
	}
	
	/**
	 * The column is spelled downloadStatues here but downloadstatues in the table. SQLite column
	 * names ignore case, so this still updates it. Only the chapter matching both book_id and rank
	 * changes.
	 */
	public void updateDownStatue(int statue, int bookid, int rank){
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("downloadStatues", statue);
		db.update("bookchapter", cv, "book_id = ? and rank = ?", new String[] { String.valueOf(bookid), String.valueOf(rank) });
	}
	
	/**
	 * 
	 * @param bookid 书籍id
	 * @param statue 0：已下载章节数减一；1：已下载章节数加一
	 */
	public void updateChapterdown(int bookid, int statue){
	    // statue 0 lowers chapterDown by one only while it is above 0, so this path never makes it
	    // negative. For example, chapterDown 0 with statue 0 matches no row and stays 0. statue 1
	    // raises it with no upper limit, and any other value changes nothing. bookid is an int, so
	    // only digits reach the SQL text.
	    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		switch(statue){
		
		case 0: // 字段减一  //删除数量
			String sql_delete = "update booklist set chapterDown = chapterDown - 1 "
									+ "where id =" + bookid + " and chapterDown > 0";
			db.execSQL(sql_delete);
			break;
			
		case 1: // 字段加1  //下载数量
			String sql_add = "update booklist set chapterDown = chapterDown + 1 "
									+ "where id =" + bookid;
			db.execSQL(sql_add);
			break;
			
		default:
			break;
		}
	}
}
