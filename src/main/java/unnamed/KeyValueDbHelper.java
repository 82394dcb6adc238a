/*
 * Opens KeyValue.db at version 1 with two tables of the same shape, keyValue and payTable. Each
 * has key and value text under an autoincrement id. A version change drops and recreates both
 * tables, losing their rows. SQL errors are logged through CrashLog rather than thrown.
 */
package unnamed;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class KeyValueDbHelper extends SQLiteOpenHelper {
	
	public KeyValueDbHelper(Context context) {
		super(context,"KeyValue.db",null,1);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		try {
			String sql = "CREATE TABLE IF NOT EXISTS keyValue(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value TEXT)";
			db.execSQL(sql);
			sql = "CREATE TABLE IF NOT EXISTS payTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value TEXT)";
			db.execSQL(sql);
		} catch (SQLException ex) {
			CrashLog.logError(ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sqlDrop = "DROP TABLE IF EXISTS keyValue";
		String sqlDrop2 = "DROP TABLE IF EXISTS payTable";
		try {
			db.execSQL(sqlDrop);
			db.execSQL(sqlDrop2);
			this.onCreate(db);
		} catch (SQLException ex) {
			CrashLog.logError(ex);
		}
	}

}
