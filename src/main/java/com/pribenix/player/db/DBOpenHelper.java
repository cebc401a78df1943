/*
 * Creates the SQLite file pribenix.db at schema version 1 with two tables. booklist holds one row
 * per book, keyed by an id the caller supplies. bookchapter holds one row per chapter, with its
 * own autoincrement id, linked to its book only through book_id.
 */
package com.pribenix.player.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	private static final String name = "pribenix.db";
	private static final int version = 1;
	/**
	 * Text columns use COLLATE NOCASE, so comparisons on them ignore ASCII letter case; the
	 * counters and position start at 0.
	 */
	private static final String sql_book = "CREATE TABLE  if not exists booklist(" +
			"id         \t\tINTEGER          PRIMARY KEY," +
			"title      \t\tVARCHAR( 200 )   COLLATE NOCASE DEFAULT ''," +
			"author     \t\tVARCHAR( 100 )   COLLATE NOCASE DEFAULT ''," +
			"summary    \t\tVARCHAR( 3000)   COLLATE NOCASE DEFAULT ''," +
			"anchor     \t\tVARCHAR( 100 )   COLLATE NOCASE DEFAULT ''," +
			"cover      \t\tVARCHAR( 200 )   COLLATE NOCASE DEFAULT ''," +
			"chapterCount    \tINTEGER  \t\t default 0," +  //章节的总数
			"chapterDown    \tINTEGER  \t\t default 0," +
			"listenrank    \tINTEGER  \t\t default 0," +   //此书的观看次序
			"position   \t\tINTEGER \t\t default 0)";     //观看位置
	private static final String sql_chapter = "CREATE TABLE if not exists bookchapter (" +
			"id         \t\tINTEGER          PRIMARY KEY autoincrement," +
			"book_id    \t\tINTEGER," +
			"rank       \t\tINTEGER," +
			"title      \t\tVARCHAR( 200 )  COLLATE NOCASE," +
			"times      \t\tINTEGER," +         //音频总时长
			"filesize   \t\tINTEGER," +
			"audio      \t\tVARCHAR( 100 )  COLLATE NOCASE," +
			"downloadstatues  INTEGER," +
			"playStatues\t\tINTEGER)";
	
	public DBOpenHelper(Context context) {
		super(context,name, null, version);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(sql_book);    //书本信息表
		db.execSQL(sql_chapter); //章节信息表
	}

	/**
	 * Empty, so raising version runs no migration and leaves both tables as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
