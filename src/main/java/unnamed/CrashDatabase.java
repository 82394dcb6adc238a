/*
 * Stores crash reports as rows of the SQLite table crashtable and turns each ReportParams into a
 * row and back. Every public method is synchronized on the instance and opens the database through
 * the shared CrashDbHelper. Each reports any exception to CrashHandler instead of throwing it.
 * insertCrash caps the number of tag-10 rows before adding one, and incrementUploadCount bumps a
 * per-row counter and drops rows whose counter reaches the limit from ProcessInfo.getMaxCount.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class CrashDatabase {
	private CrashDbHelper helper = null;
	private Context context;

	public CrashDatabase(Context context) {
		this.context = context;
		initHelper();
	}

	/**
	 * Creates the helper only when none exists, so repeated calls reuse it. Raising the version
	 * passed here makes CrashDbHelper.onUpgrade drop and recreate both tables, which discards
	 * stored crashes.
	 */
	public void initHelper() {
		if (helper == null) {
			helper = new CrashDbHelper(context, "CrashReporter.db",
					14);
		}
	}

	/**
	 * 返回值若为false 则说明操作失败，请做好捕获异常的处理
	 */
	public synchronized boolean insertCrash(ReportParams crashInfo){
		boolean result = false;
		ContentValues insertValues = null;
		Cursor existCursor = null;
		SQLiteDatabase reader = null;
		try {
			reader = helper.getWritableDatabase();
			existCursor = reader.rawQuery("SELECT * FROM crashtable where tag=10",
					null);
			existCursor.moveToFirst();
			// Counts only rows whose tag column is 10. When that count equals the limit, the first
			// row the query returned is deleted to make room. For a limit of 5 and five tag-10
			// rows, one is removed and the new row brings the count back to 5. Only an exact match
			// with the limit triggers the delete.
			if (existCursor.getCount() == ProcessInfo.getMaxCount(context)) {
				int old_id = existCursor.getInt(0);
				reader.execSQL("Delete From crashtable where _id=" + old_id);
			}
			insertValues = toContentValues(crashInfo);
			long rowid = reader.insert("crashtable", null, insertValues);
			// SQLiteDatabase.insert returns -1 on failure instead of throwing, so both that case
			// and any caught exception leave result false.
			result = rowid != -1;
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (insertValues != null)
				insertValues.clear();
			if (reader != null)
				reader.close();
			if (existCursor != null)
				existCursor.close();
		}

		return result;
	}

	/**
	 * 获取崩溃表中所有崩溃
	 */
	public synchronized List<ReportParams> getAllCrashes() {
		List<ReportParams> CrashInfos = new ArrayList<ReportParams>();
		SQLiteDatabase reader = null;
		Cursor dataCursor = null;
		try {
			reader = helper.getReadableDatabase();
			dataCursor = reader
					.rawQuery("SELECT * FROM crashtable", null);
			// An empty table or a failure while reading yields an empty list, never null. Rows
			// read before a failure stay in the list.
			if (dataCursor.getCount() > 0) {
				dataCursor.moveToFirst();
                ReportParams crashInfo;
				do {
					crashInfo = readCrash(dataCursor);
					CrashInfos.add(crashInfo);
				} while (dataCursor.moveToNext());
			}

		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (reader != null)
				reader.close();
			if (dataCursor != null)
				dataCursor.close();
		}
		return CrashInfos;
	}

	/**
	 * 读取Cursor的一行数据放入ReportParams实体中
	 */
	private ReportParams readCrash(Cursor dataCursor) {
		ReportParams crashInfo = new ReportParams();
		// The column-to-setter pairs mirror toContentValues exactly, so a row read back fills the
		// setters whose getters wrote it. Changing only one side would swap fields.
		crashInfo.setStartId(dataCursor.getInt(dataCursor.getColumnIndex("_id")));
		crashInfo.setAppVersion(dataCursor.getString(dataCursor
				.getColumnIndex("type")));
		crashInfo.setPackageName(dataCursor.getString(dataCursor
				.getColumnIndex("time")));
		crashInfo.setOsName(dataCursor.getString(dataCursor
				.getColumnIndex("tag")));
		crashInfo.setOsVersion(dataCursor.getString(dataCursor
				.getColumnIndex("dei")));
		crashInfo.setModel(dataCursor.getString(dataCursor
				.getColumnIndex("pro")));
		crashInfo.setProduct(dataCursor.getString(dataCursor
				.getColumnIndex("mach")));
		crashInfo.setSdkVersion(dataCursor.getString(dataCursor
				.getColumnIndex("oti")));
		crashInfo.setChannelId(dataCursor.getString(dataCursor
				.getColumnIndex("msg")));
		crashInfo.setVersionCode(dataCursor.getString(dataCursor
				.getColumnIndex("nwt")));
		crashInfo.setTotalSdcard(dataCursor.getString(dataCursor
				.getColumnIndex("act")));
		crashInfo.setAvailSdcard(dataCursor.getString(dataCursor
				.getColumnIndex("et")));
		crashInfo.setTotalStorage(dataCursor.getString(dataCursor
				.getColumnIndex("log")));
		crashInfo.setAvailStorage(dataCursor.getString(dataCursor
				.getColumnIndex("csc")));
		crashInfo.setMemory(dataCursor.getString(dataCursor
				.getColumnIndex("cpun")));
		crashInfo.setExtraInfo(dataCursor.getString(dataCursor
				.getColumnIndex("uuid")));
		crashInfo.setCpuCount(dataCursor.getInt(dataCursor
				.getColumnIndex("crashed_num")));
		crashInfo.setCpuUsage(dataCursor.getInt(dataCursor
				.getColumnIndex("max_upload_num")));
		crashInfo.setSendCount(dataCursor.getInt(dataCursor
				.getColumnIndex("ct")));
		return crashInfo;
	}

	/**
	 * 清空所有的崩溃记录
	 */
	public synchronized void clearAll() {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			db.execSQL("delete from crashtable;");
			// Resetting the autoincrement counter in sqlite_sequence makes the next inserted row
			// get _id 1 again instead of continuing from the old maximum.
			db.execSQL("update sqlite_sequence set seq=0 where name='crashtable';");
		} catch (Exception e) {
			CrashHandler.reportException(e);
		}

	}

	/**
	 * 统计出所有待发送崩溃+1
	 */
	public synchronized void incrementUploadCount() {
		SQLiteDatabase db = null;
		try {
			db = helper.getReadableDatabase();
			// Adds one to max_upload_num on every row, then removes rows at or above the limit.
			// With a limit of 3, a row at 2 becomes 3 and is deleted in the same call.
			db.execSQL("UPDATE crashtable set max_upload_num=max_upload_num+1");
			db.execSQL("DELETE FROM crashtable where max_upload_num>="
					+ ProcessInfo.getMaxCount(context));
		} catch (Exception e) {
			CrashHandler.reportException(e);
		} finally {
			if (db != null)
				db.close();
		}

	}


	/**
	 * 把ReportParams实例转换为ContentValues
	 */
	private ContentValues toContentValues(ReportParams info) {
		ContentValues cv = new ContentValues();
		cv.put("type", info.getAppVersion());
		cv.put("time", info.getPackageName());
		cv.put("tag", info.getOsName());
		cv.put("dei", info.getOsVersion());
		cv.put("pro", info.getModel());
		cv.put("mach", info.getProduct());
		cv.put("oti", info.getSdkVersion());
		cv.put("msg", info.getChannelId());
		cv.put("nwt", info.getVersionCode());
		cv.put("act", info.getTotalSdcard());
		cv.put("et", info.getAvailSdcard());
		cv.put("log", info.getTotalStorage());
		cv.put("csc", info.getAvailStorage());
		cv.put("cpun", info.getMemory());
		cv.put("uuid", info.getExtraInfo());
		cv.put("crashed_num", info.getCpuCount());
		cv.put("max_upload_num", info.getCpuUsage());
		cv.put("ct", 1);
		return cv;
	}
}
