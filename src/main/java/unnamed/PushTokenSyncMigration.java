/*
 * Schema migration that adds an INTEGER push_token_sync column to profiles; existing rows get NULL
 * in it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class PushTokenSyncMigration implements DatabaseMigration {

    @Override
    public void migrate(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE profiles ADD push_token_sync INTEGER");
    }
}
