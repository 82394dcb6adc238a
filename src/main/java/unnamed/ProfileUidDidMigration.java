/*
 * Schema migration that adds nullable TEXT columns uid and did to the profiles table.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class ProfileUidDidMigration implements DatabaseMigration {

    private final String uidSql = "ALTER TABLE profiles ADD uid TEXT";
    private final String didSql = "ALTER TABLE profiles ADD did TEXT";

    @Override
    public void migrate(SQLiteDatabase db) {
        // SQLite's ALTER TABLE adds only one column per statement, hence two separate statements,
        // run in this order.
        db.execSQL(uidSql);
        db.execSQL(didSql);
    }
}
