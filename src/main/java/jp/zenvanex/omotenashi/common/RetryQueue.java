/*
 * Keeps failed requests in a SQLite table used as a first-in, first-out queue, shared by every
 * ApiTask through one process-wide instance. enqueue inserts at the tail. dequeue reads the row
 * with the lowest id and deletes it within the same synchronized call. count reports the table
 * size that stops the drain loop. The open helper is created once, from the Context of the first
 * getInstance call.
 */
package jp.zenvanex.omotenashi.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jp.zenvanex.omotenashi.util.OmoteLog;

/**
 * リトライ用の独自のストレージ
 */
public class RetryQueue{
	/**
	 * ApiTask compares a request's Retry-Count with this before queueing it again.
	 */
	public static final int MAX_RETRY_COUNT = 5;

	private static RetryQueue singleton;
	private static RetryQueueOpenHelper helper;
	private static final String TABLE_NAME="requests";

	private RetryQueue(Context context){
		// Only the first Context ever reaches the helper; Contexts passed to later calls are
		// ignored.
		if( helper == null ){
			helper = new RetryQueueOpenHelper(context);
		}
	}
	public static synchronized RetryQueue getInstance(Context context){
		if( singleton == null ){
			singleton = new RetryQueue(context);
		}
		return singleton;
	}
	/**
	 * キューにエンキューするメソッド
	 * @param data
	 * @return
	 */
	public synchronized boolean enqueue(RetryData data){
		ContentValues val = new ContentValues();
		val.put("url", data.url);
		val.put("event_date", data.event_date);
		val.put("body", data.body);
		val.put("count", data.count);
		long rowNumber = helper.getWritableDatabase().insert(TABLE_NAME, null, val);
		OmoteLog.d("omote_sdk", "\u30a8\u30f3\u30ad\u30e5\u30fc\u3055\u308c\u307e\u3057\u305f\u3002");
		// The whole table is logged after every insert.
		dump();
		// insert returns -1 on failure and the new row id otherwise, so true means a row was
		// added.
		return (rowNumber>0) ? true : false;
	}
	/**
	 * デキューするメソッド
	 * @return
	 */
	public synchronized RetryData dequeue(){
		RetryData data = null;
		Cursor c = null;
		try{
			SQLiteDatabase db=helper.getWritableDatabase();
			// count is not synchronized itself, but here it runs inside the lock held by dequeue.
			if(count()<=0)return null;
			// Ids grow with each insert, so the lowest id is the longest-waiting request, which
			// keeps the queue first-in, first-out.
			data = fetchOldest(db);
			if(data!=null){
				delete(db, data.id);
			}
		} finally {
			if( c != null ) c.close();
		}
		return data;
	}
	/**
	 * DEBUG用メソッド リトライキューの中身を覗くメソッド
	 */
	public static void dump(){
		Cursor c = null;
		try{
			c=helper.getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
			while(c.moveToNext()){
				long id = c.getLong(c.getColumnIndex("id"));
				String url = c.getString(c.getColumnIndex("url"));
				long event_date = c.getLong(c.getColumnIndex("event_date"));
				String body = c.getString(c.getColumnIndex("body"));
				int count = c.getInt(c.getColumnIndex("count"));
				OmoteLog.i("omote_sdk", String.format("id: %d, url: %s, event_date: %s, count: %d, body: %s", id, url, event_date, count, body));
			}
		}finally{
			if( c!=null ) c.close();
		}
	}
	/**
	 * Runs count(*), which returns a single row; callers outside dequeue read it without holding
	 * the queue's lock.
	 */
	public long count(){
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count(*) from " + TABLE_NAME;
		Cursor c = null;
		long count = 0;
		try{
			c=db.rawQuery(sql, null);
			c.moveToLast();
			count = c.getLong(0);
		}finally{
			if( c != null ) c.close();
		}
		return count;
	}
	private RetryData fetchOldest(SQLiteDatabase db){
		RetryData data = null;
		Cursor c=null;
		try{
			// Ordered by id ascending with a limit of 1, so only the oldest row is read.
			c = db.query(TABLE_NAME, null, null, null, null, null, "id asc", "1" );
			if(!c.moveToFirst()) return null;
			long id = c.getLong(c.getColumnIndex("id"));
			String url = c.getString(c.getColumnIndex("url"));
			String event_date = c.getString(c.getColumnIndex("event_date"));
			String body = c.getString(c.getColumnIndex("body"));
			int count = c.getInt(c.getColumnIndex("count"));
			data = new RetryData(id, url, event_date, body, count);
		}finally{
			if( c != null ) c.close();
		}
		return data;
	}
	private boolean delete(SQLiteDatabase db, long id){
		int count = db.delete(TABLE_NAME, "id = ?", new String[] {String.valueOf(id)});
		return ( count > 0 );
	}
}
