/*
 * SQLite helper for the retry queue database, opened by name at schema version 1. The first open
 * creates the requests table, with an autoincrement id, a required URL, optional event date and
 * body text, and a count column that starts at 0.
 */
package jp.zenvanex.omotenashi.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * リトライキュー(RetryQueue)のテーブル requests を持つデータベース
 */
public class RetryQueueOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "omotenashi_retry.db";
	private static final int DB_VERSION = 1;

	public RetryQueueOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table requests ("
				+ "id integer primary key autoincrement, "
				+ "url text not null, "
				+ "event_date text, "
				+ "body text, "
				+ "count integer not null default 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// バージョン1のみ
	}
}
