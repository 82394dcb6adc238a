/*
 * Schema description of the key-value database at version 1, with a single table.
 */
package unnamed;

/**
 * The key-value database of the support SDK.
 */
public class DatabaseConfig implements StoreConfig {
    static final String TABLE = "key_value_store";

    @Override
    public String getDatabaseName() {
        return "support_key_values.db";
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String[] getCreateStatements() {
        // The primary key keeps one row per key, and value holds the serialized bytes that
        // DatabaseKeyValueStorage writes.
        return new String[]{"CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY NOT NULL, value BLOB)"};
    }
}
