/*
 * Key-value storage backed by SQLite through a ConfigLoader helper, which sets the inherited
 * storage field to a DatabaseKeyValueStorage. reopen closes the current helper and builds a fresh
 * helper and storage from the same context.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public class SqliteKeyValueStorage extends BaseKeyValueStorage {
    private final Context context;
    private SQLiteOpenHelper dbHelper;

    SqliteKeyValueStorage(Context context) {
        this.context = context;
        dbHelper = new ConfigLoader(context, new DatabaseConfig());
        // The cast holds because dbHelper was just assigned a ConfigLoader.
        storage = new DatabaseKeyValueStorage((ConfigLoader) dbHelper);
    }

    @Override
    protected void reopen() {
        try {
            if (dbHelper != null) {
                dbHelper.close();
            }
        } catch (Exception e) {
            // A close failure is logged and swallowed so that reopen still builds the new helper.
            Logger.error("Helpshift_RetryKeyValue", "Error in closing DB", e);
        }
        dbHelper = new ConfigLoader(context, new DatabaseConfig());
        storage = new DatabaseKeyValueStorage((ConfigLoader) dbHelper);
    }
}
