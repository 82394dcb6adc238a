/*
 * Writes crash records into crashtable of the shared CrashReporter.db, opening and closing the
 * database on every insert. Before inserting, it counts the rows with tag 10 and compares that
 * count with ProcessInfo.getMaxCount. When the two are equal, it deletes the first row returned
 * before adding the new one.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class CrashRecordStore {
	private Context context = null;

	private CrashDbHelper2 dbHelper = null;

	public CrashRecordStore(Context context) {
		this.context = context;
		initDbHelper();
	}

	public void initDbHelper() {
		if (dbHelper == null) {
			// The name and version 14 must match StartRecordStore2's helper, because both open the
			// same file; a higher version here would run onUpgrade and drop both tables.
			dbHelper = new CrashDbHelper2(context, "CrashReporter.db", 14);
		}
	}

	/**
	 * 将未处理的异常信息写入数据库
	 * 
	 * @param record
	 */
	public synchronized boolean insertRecord(CrashRecord record) {
		boolean succ = false;
		ContentValues cv = null;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM crashtable where tag=10", null);
			cursor.moveToFirst();
			// Example: with a max count of 50 and exactly 50 rows tagged 10, the row at cursor
			// position 0 is deleted before the insert; with 49 or 51 rows nothing is deleted.
			// getInt(0) reads _id, the first column.
			if (cursor.getCount() == ProcessInfo.getMaxCount(context)) {
				int id = cursor.getInt(0);
				db.execSQL("Delete From crashtable where _id=" + id);
			}

			cv = toContentValues(record);
			long resultId = db.insert("crashtable", null, cv);
			// db.insert returns -1 when the row could not be added. An exception is logged and
			// also leaves the result false.
			succ = resultId != -1;

		} catch (Exception e) {
			CrashLog.logError(e);
		} finally {
			if (cv != null) {
				cv.clear();
			}
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}

		return succ;
	}

	private ContentValues toContentValues(CrashRecord record) {
		ContentValues cv = new ContentValues();
		
		cv.put("type", record.getType());
		cv.put("time", record.getTime());
		cv.put("tag", record.getTag());
		cv.put("dei", record.getDei());
		cv.put("pro", record.getPro());
		cv.put("mach", record.getMach());
		cv.put("oti", record.getOsInfo());
		cv.put("msg", record.getMsg());
		cv.put("nwt", record.getNwt());

		cv.put("act", record.getActivity());

		cv.put("et", record.getExceptionType());
		cv.put("log", record.getLog());
		cv.put("csc", record.getCscInfo());
		cv.put("cpun", record.getCpun());
		
		cv.put("uuid", record.getUuid());
		
		cv.put("crashed_num", record.getCrashedNum());
		cv.put("max_upload_num", record.getMaxUploadNum());
		
		// ct is written as the literal 1, not taken from the record.
		cv.put("ct", 1);

		return cv;
	}

}
