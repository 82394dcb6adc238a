/*
 * Schema migration that creates redaction_info_table, with one row per user local id plus integer
 * redaction state and type columns.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class RedactionInfoMigration implements DatabaseMigration {
    private DatabaseHelper helper;

    public RedactionInfoMigration(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void migrate(SQLiteDatabase database) {
        // getClass throws NullPointerException if helper is null, so the migration fails before
        // the table is created.
        this.helper.getClass();
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so user_local_id must be unique.
        database.execSQL("CREATE TABLE redaction_info_table ( user_local_id INTEGER PRIMARY KEY, redaction_state INTEGER , redaction_type INTEGER );");
    }
}
