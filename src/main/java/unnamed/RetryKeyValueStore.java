/*
 * Database-backed key-value storage that can rebuild its connection. The constructor and reopen
 * both create a new ConfigLoader and wrap it in the storage field inherited from the base class.
 */
package unnamed;

import android.content.Context;

class RetryKeyValueStore extends BaseKeyValueStorage {
    private final Context context;

    private ConfigLoader database;

    RetryKeyValueStore(Context context) {
        this.context = context;
        this.database = new ConfigLoader(context, new DatabaseConfig());
        this.storage = new DatabaseKeyValueStorage(this.database);
    }

    @Override
    protected void reopen() {
        // A failed close is logged and swallowed, so that a new connection is still built
        // afterwards.
        try {
            if (database != null) {
                database.close();
            }
        } catch (Exception e) {
            Logger.error("Helpshift_RetryKeyValue", "Error in closing DB", e);
        }

        this.database = new ConfigLoader(context, new DatabaseConfig());
        this.storage = new DatabaseKeyValueStorage(this.database);
    }

}
