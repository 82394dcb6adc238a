/*
 * Opens the crash-report SQLite database through SQLiteOpenHelper and defines two tables.
 * crashtable holds one row per crash, with its device and context columns and upload counters;
 * starttable holds post text with an upload limit. Any version change drops both tables and
 * recreates them, so stored rows do not survive an upgrade.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CrashDbHelper2 extends SQLiteOpenHelper {

	public CrashDbHelper2(Context context, String name, int version) {
		super(context, name, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		try {

			// IF NOT EXISTS lets onUpgrade call this method again after dropping the tables. SQL
			// errors are logged rather than thrown.
			String tableSql = "CREATE TABLE IF NOT EXISTS crashtable (_id integer primary key autoincrement, "
					+ "type varchar(4), time varchar(64), tag varchar(32), dei text, pro varchar(32), mach text, oti text, msg text, "
					+ "nwt varchar(64), act varchar(64), et text, log text, csc text, cpun varchar(32), uuid varchar(128), crashed_num integer, max_upload_num integer, ct integer);";

			db.execSQL(tableSql);
			
			
			String startTableSql = "CREATE TABLE IF NOT EXISTS starttable (_id integer primary key autoincrement, post text, max_upload_num integer);";
			
			db.execSQL(startTableSql);
			

		} catch (SQLException ex) {
			CrashLog.logError(ex);
		}

	}



	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropCrashTableSql = "DROP TABLE IF EXISTS crashtable";

		String dropStartTableSql = "DROP TABLE IF EXISTS starttable";

		try {
			db.execSQL(dropCrashTableSql);
			db.execSQL(dropStartTableSql);
			this.onCreate(db);
		} catch (SQLException ex) {
			CrashLog.logError(ex);
		}
	}


}
