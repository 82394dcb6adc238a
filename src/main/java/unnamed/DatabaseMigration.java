package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * One schema step of the support database, run on an open database.
 */
public interface DatabaseMigration {
    /**
     * Receives an already open database instead of opening its own.
     */
    void migrate(SQLiteDatabase db);
}
