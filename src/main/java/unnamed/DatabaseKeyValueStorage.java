/*
 * Stores and reads any Serializable value in the key_value_store table, encoding each with Java
 * object serialization into a BLOB and decoding it on read. A write replaces any row with the same
 * key, so the table holds at most one value per key. putAll groups its writes in one transaction,
 * so a batch is saved whole or not at all.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Map;

/**
 * Key-value pairs in a SQLite table, each value stored as its Java serialization.
 */
public class DatabaseKeyValueStorage implements KeyValueStore3 {
    private final BaseStore database;

    public DatabaseKeyValueStorage(BaseStore database) {
        this.database = database;
    }

    @Override
    public void remove(String key) {
        // Deleting a key that has no row changes nothing.
        database.getWritableDatabase().delete(DatabaseConfig.TABLE, "key = ?", new String[]{key});
    }

    @Override
    public Object get(String key) {
        Cursor cursor = database.getReadableDatabase().query(DatabaseConfig.TABLE, new String[]{"value"},
                "key = ?", new String[]{key}, null, null, null);
        // A missing row and a value that cannot be deserialized both yield null, so callers cannot
        // tell them apart.
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            Logger.error("Helpshift_KeyValueDB", "Error reading " + key, e);
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public void clear() {
        database.getWritableDatabase().delete(DatabaseConfig.TABLE, null, null);
    }

    @Override
    public boolean put2(String key, Serializable value) {
        return write(database.getWritableDatabase(), key, value);
    }

    @Override
    public boolean putAll(Map<String, Serializable> keyValues) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<String, Serializable> entry : keyValues.entrySet()) {
                // Returning before setTransactionSuccessful makes endTransaction roll back the
                // entries already written in this batch; an empty map commits nothing and returns
                // true.
                if (!write(db, entry.getKey(), entry.getValue())) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * If serialization fails, false is returned without touching the database.
     */
    private boolean write(SQLiteDatabase db, String key, Serializable value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            values.put("value", bytes.toByteArray());
        } catch (IOException e) {
            Logger.error("Helpshift_KeyValueDB", "Error writing " + key, e);
            return false;
        }
        // CONFLICT_REPLACE overwrites an existing row for the key; insertWithOnConflict returns -1
        // on error, which becomes false.
        return db.insertWithOnConflict(DatabaseConfig.TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
}
