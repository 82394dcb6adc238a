/*
 * A lazily created singleton over KeyValueDbHelper that upserts and reads string values by key in
 * the table chosen by setTableName. Each public method is synchronized on the instance, opens the
 * database, runs one query or write, then closes it in finally, so no connection stays open
 * between calls. Failures are caught and printed: saveValue reports them as false, findRecord as
 * null and findAllRecords as an empty list.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class KeyValueStore4 {

	static String TAG = "SdkInvoker";
	private Context context = null;
	private KeyValueDbHelper dbHelper = null;
	/**
	 * SQLite table names are case-insensitive, so the default resolves to the keyValue table;
	 * setTableName can point the store at payTable instead.
	 */
	private String tableName = "KeyValue";
	private static KeyValueStore4 instance;

	/**
	 * The context from the first call is kept for the life of the process; contexts passed in
	 * later calls are ignored.
	 */
	public static KeyValueStore4 getInstance(Context context) {
		if (instance == null) {
			instance = new KeyValueStore4(context);
		}
		return instance;
	}

	public KeyValueStore4(Context context) {
		this.context = context;
		initDbHelper();
	}

	public synchronized void initDbHelper() {
		if (dbHelper == null) {
			dbHelper = new KeyValueDbHelper(context);
		}
	}

	public synchronized void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * Update-or-insert: if any row already has the key, every row with that key gets the new
	 * value; otherwise one row is inserted. The method returns true unless an exception is thrown,
	 * whatever the number of rows affected.
	 */
	public synchronized boolean saveValue(String key, String value) {
		boolean insertValues = true;
		ContentValues cv = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			Log.i(TAG, "开始存储...");
			db = dbHelper.getWritableDatabase();

			/*查询是否存在，不存在就执行insert操作*/
			cursor = db.rawQuery("SELECT * FROM  " + tableName + " where key = ?", new String[] { key });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				Log.i(TAG, "update...");
				cv = new ContentValues();
				cv.put("value", value);
				db.update(tableName, cv, "key = ?", new String[] { key });
			} else {
				Log.i(TAG, "insert...");
				cv = new ContentValues();
				cv.put("key", key);
				cv.put("value", value);
				db.insert(tableName, null, cv);
			}

		} catch (Exception e) {
			e.printStackTrace();
			insertValues = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cv != null) {
				cv.clear();
			}
			if (db != null) {
				db.close();
			}
		}

		return insertValues;
	}

	/**
	 * 根据参数key查找与之对应的值
	 * 
	 * @param key
	 * @return
	 */
	public synchronized KeyValueRecord findRecord(String key) {
		KeyValueRecord record = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			Log.i(TAG, "开始查询...");
			db = dbHelper.getReadableDatabase();

			cursor = db.rawQuery("SELECT * FROM " + tableName + " where key = ?", new String[] { key });

			// When several rows share the key, moveToLast picks the last row the query returns.
			// Columns are read by position (0 id, 1 key, 2 value), matching the order in CREATE
			// TABLE.
			if (cursor.getCount() > 0) {
				cursor.moveToLast();
				record = new KeyValueRecord();
				record.setId(cursor.getInt(0));
				record.setKey(cursor.getString(1));
				record.setValue(cursor.getString(2));
				Log.i(TAG, "查询结果     " + record.toString());
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return record;
	}

	public synchronized List<KeyValueRecord> findAllRecords() {
		List<KeyValueRecord> list = new ArrayList<KeyValueRecord>();
		KeyValueRecord record = null;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			Log.i(TAG, "开始查询...");
			db = dbHelper.getReadableDatabase();

			cursor = db.rawQuery("SELECT * FROM " + tableName, null);

			// A new cursor sits before the first row, so moveToNext visits every row starting from
			// the first.
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					record = new KeyValueRecord();
					record.setId(cursor.getInt(0));
					record.setKey(cursor.getString(1));
					record.setValue(cursor.getString(2));
					Log.i(TAG, "查询结果     " + record.toString());
					list.add(record);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return list;
	}

	

	

}
