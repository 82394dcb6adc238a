/*
 * Reads and deletes rows of starttable in the shared CrashReporter.db, using the same helper name
 * and version as CrashRecordStore so that both see one schema. Each call opens the database and
 * closes it in finally; errors are logged through CrashLog.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class StartRecordStore2 {
	private Context context = null;

	private CrashDbHelper2 dbHelper = null;

	public StartRecordStore2(Context context) {
		this.context = context;
		initDbHelper();
	}
	
	public synchronized void initDbHelper() {
		if (dbHelper == null) {
			dbHelper = new CrashDbHelper2(context, "CrashReporter.db", 14);
		}
	}

	public synchronized void deleteRecord(int theId) {
		SQLiteDatabase db = null;

		try {
			db = dbHelper.getWritableDatabase();
			String delSql = "Delete From starttable where _id";

			// An id of -1 deletes the row with the highest _id, the most recently inserted one.
			// Any other value deletes the row with that id, and an id that does not exist deletes
			// nothing.
			if (theId == -1) {
				delSql = delSql + "=(select max(_id) from starttable)";
			} else {
				delSql += "=" + theId;
			}
			db.execSQL(delSql);

		} catch (Exception e) {
			CrashLog.logError(e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public synchronized StartRecord2 getLatestRecord() {
		StartRecord2 record = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {
			db = dbHelper.getReadableDatabase();

			cursor = db.rawQuery("SELECT * FROM starttable", null);

			if (cursor.getCount() > 0) {
				// Takes the last row the query returns and reads column 1, post. The app code is
				// always the literal "register". A null result means the table was empty or the
				// read failed.
				cursor.moveToLast();
				record = new StartRecord2();
				record.setAppCode("register");
				record.setPost(cursor.getString(1));
			}

		} catch (Exception e) {
			CrashLog.logError(e);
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


}
