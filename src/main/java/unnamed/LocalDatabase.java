/*
 * Keeps the SDK's local data in one SQLite file with five tables: profiles, clear-profile tasks,
 * events, properties and messages. One shared helper instance serves the whole process. Each write
 * method is synchronized on that instance, so writes from different threads run one after another;
 * reads take no lock. User rows are turned into columns by userValues and back into records by
 * readUser, and readUser reads columns by position in the order onCreate declares them. Every read
 * builds new record objects from the cursor and closes the cursor before it returns.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The support SDK's SQLite database: users ("profiles"), pending clear-profile tasks, analytics
 * events, user properties and message states.
 */
public class LocalDatabase extends SQLiteOpenHelper implements Database {
    /**
     * The shared helper, created by the first getInstance call and reused after that.
     */
    private static LocalDatabase instance;

    /**
     * Synchronized so that two first calls made together cannot build two helpers; the application
     * context is kept so the singleton holds no activity.
     */
    public static synchronized LocalDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LocalDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private LocalDatabase(Context context) {
        // Schema version 1 of the file; onCreate runs only when the file does not exist yet.
        super(context, "support_local.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indexes readUser reads: local_id 0, identifier 1, email 2
        // and so on, up to sync_status 10.
        db.execSQL("CREATE TABLE profiles (local_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT, email TEXT,"
                + " name TEXT, did TEXT, active INTEGER, anonymous INTEGER, push_token_sent INTEGER,"
                + " auth_token TEXT, push_enabled INTEGER, sync_status TEXT)");
        db.execSQL("CREATE TABLE clear_profile_tasks (local_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT,"
                + " email TEXT, auth_token TEXT, did TEXT, status TEXT)");
        // Events are keyed by their text id, so saveAll replaces a row that has the same id
        // instead of adding a second one.
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, payload TEXT, status TEXT)");
        db.execSQL("CREATE TABLE properties (name TEXT PRIMARY KEY, value TEXT)");
        // Message ids come from the caller rather than from AUTOINCREMENT, and saveMessage
        // replaces an existing row with the same id.
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * local_id is left out, so an insert gets a new AUTOINCREMENT id and an update keeps the row's
     * id. Booleans are stored as 1 or 0, and the sync status as its enum name or null.
     */
    private ContentValues userValues(UserRecord user) {
        ContentValues values = new ContentValues();
        values.put("identifier", user.getIdentifier());
        values.put("email", user.getAlias());
        values.put("name", user.getName());
        values.put("did", user.getAppId());
        values.put("active", user.isActive() ? 1 : 0);
        values.put("anonymous", user.isAnonymous() ? 1 : 0);
        values.put("push_token_sent", user.isPushTokenSent() ? 1 : 0);
        values.put("auth_token", user.getAuthToken());
        values.put("push_enabled", user.isPushEnabled() ? 1 : 0);
        values.put("sync_status", user.getSyncStatus() == null ? null : user.getSyncStatus().name());
        return values;
    }

    /**
     * Reads by column position, which only works because queryUsers asks for all columns in table
     * order. A stored 1 becomes true and any other number false; a stored status name is turned
     * back into the enum with valueOf.
     */
    private UserRecord readUser(Cursor c) {
        String sync = c.getString(10);
        return new UserRecord(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
                c.getInt(5) == 1, c.getInt(6) == 1, c.getInt(7) == 1, c.getString(8), c.getInt(9) == 1,
                sync == null ? null : SyncStatus.valueOf(sync));
    }

    /**
     * Collects every matching row into a new list, which is empty when nothing matches; the
     * finally block closes the cursor even when readUser throws.
     */
    private List<UserRecord> queryUsers(String selection, String[] args, String order, String limit) {
        List<UserRecord> users = new ArrayList<>();
        Cursor c = getReadableDatabase().query("profiles", null, selection, args, null, null, order, limit);
        try {
            while (c.moveToNext()) {
                users.add(readUser(c));
            }
        } finally {
            c.close();
        }
        return users;
    }

    private UserRecord firstOf(List<UserRecord> users) {
        return users.isEmpty() ? null : users.get(0);
    }

    @Override
    public synchronized UserRecord save(UserRecord user) {
        // insert returns -1 on failure, which gives null. Otherwise the row is read back by its
        // new id, so the caller gets the assigned local_id.
        long id = getWritableDatabase().insert("profiles", null, userValues(user));
        return id == -1 ? null : findById(id);
    }

    @Override
    public synchronized boolean updateUser(UserRecord user) {
        // Matches the row by the user's local id and returns true only when a row was changed.
        return getWritableDatabase().update("profiles", userValues(user), "local_id = ?",
                new String[]{String.valueOf(user.getUserId())}) > 0;
    }

    @Override
    public synchronized boolean updateUser(Long userId, boolean pushEnabled) {
        // Changes only the push_enabled column and leaves the rest of the profile as it is.
        ContentValues values = new ContentValues();
        values.put("push_enabled", pushEnabled ? 1 : 0);
        return getWritableDatabase().update("profiles", values, "local_id = ?",
                new String[]{String.valueOf(userId)}) > 0;
    }

    /**
     * SQL "= ?" never matches NULL, so a null key needs its own IS NULL clause. For example,
     * identifier null and alias "a" becomes "identifier IS NULL AND email = ?" bound to "a". Limit
     * "1" keeps at most one match.
     */
    @Override
    public UserRecord findByKeys(String identifier, String alias) {
        if (identifier == null) {
            return firstOf(queryUsers("identifier IS NULL AND email = ?", new String[]{alias}, null, "1"));
        }
        if (alias == null) {
            return firstOf(queryUsers("identifier = ? AND email IS NULL", new String[]{identifier}, null, "1"));
        }
        return firstOf(queryUsers("identifier = ? AND email = ?", new String[]{identifier, alias}, null, "1"));
    }

    @Override
    public UserRecord getFirst() {
        // With AUTOINCREMENT ids rising, the lowest local_id is the oldest profile still stored.
        return firstOf(queryUsers(null, null, "local_id ASC", "1"));
    }

    @Override
    public UserRecord getLatest() {
        // The highest local_id is the profile inserted most recently.
        return firstOf(queryUsers(null, null, "local_id DESC", "1"));
    }

    @Override
    public List<UserRecord> getAll() {
        return queryUsers(null, null, "local_id ASC", null);
    }

    @Override
    public UserRecord findById(Long id) {
        return firstOf(queryUsers("local_id = ?", new String[]{String.valueOf(id)}, null, "1"));
    }

    @Override
    public synchronized boolean removeById(Long id) {
        return getWritableDatabase().delete("profiles", "local_id = ?", new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public synchronized void clearAll() {
        // Deletes every profile row; SQLite keeps the AUTOINCREMENT counter, so later inserts
        // continue from the last id.
        getWritableDatabase().delete("profiles", null, null);
    }

    @Override
    public synchronized void addTask(ProfileClearRecord task) {
        ContentValues values = new ContentValues();
        values.put("uid", task.name);
        values.put("email", task.alias);
        values.put("auth_token", task.email);
        values.put("did", task.appId);
        values.put("status", task.status.name());
        getWritableDatabase().insert("clear_profile_tasks", null, values);
    }

    @Override
    public List<ProfileClearRecord> getTasks() {
        List<ProfileClearRecord> tasks = new ArrayList<>();
        // Returns tasks oldest first. Columns are read by position in table order, and the status
        // is turned back from its stored enum name.
        Cursor c = getReadableDatabase().query("clear_profile_tasks", null, null, null, null, null, "local_id ASC");
        try {
            while (c.moveToNext()) {
                tasks.add(new ProfileClearRecord(c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), TaskStatus.valueOf(c.getString(5))));
            }
        } finally {
            c.close();
        }
        return tasks;
    }

    @Override
    public synchronized boolean removeTask(Long id) {
        return getWritableDatabase().delete("clear_profile_tasks", "local_id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public synchronized boolean updateStatus(Long id, TaskStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        return getWritableDatabase().update("clear_profile_tasks", values, "local_id = ?",
                new String[]{String.valueOf(id)}) > 0;
    }

    @Override
    public synchronized void saveAll(List<EventRecord> events) {
        SQLiteDatabase db = getWritableDatabase();
        for (EventRecord event : events) {
            ContentValues values = new ContentValues();
            values.put("id", event.id);
            values.put("payload", event.payload);
            values.put("status", event.status.name());
            db.insertWithOnConflict("events", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public synchronized void delete(String id) {
        getWritableDatabase().delete("events", "id = ?", new String[]{id});
    }

    @Override
    public EventRecord find(String id) {
        Cursor c = getReadableDatabase().query("events", null, "id = ?", new String[]{id}, null, null, null);
        try {
            // Gives null when no row has this id.
            return c.moveToFirst() ? new EventRecord(c.getString(0), c.getString(1), EventStatus.valueOf(c.getString(2))) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized boolean update(String id, EventStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        return getWritableDatabase().update("events", values, "id = ?", new String[]{id}) > 0;
    }

    @Override
    public String getValue(String name) {
        Cursor c = getReadableDatabase().query("properties", new String[]{"value"}, "name = ?", new String[]{name},
                null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized void setProperties(List<NameValuePair> properties) {
        SQLiteDatabase db = getWritableDatabase();
        for (NameValuePair property : properties) {
            ContentValues values = new ContentValues();
            values.put("name", property.name);
            values.put("value", property.value);
            // A name that already exists has its value replaced.
            db.insertWithOnConflict("properties", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    @Override
    public MessageRecord getMessage(long id) {
        Cursor c = getReadableDatabase().query("messages", null, "id = ?", new String[]{String.valueOf(id)}, null,
                null, null);
        try {
            return c.moveToFirst() ? new MessageRecord(c.getLong(0), SetupStatus.valueOf(c.getString(1))) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public synchronized void saveMessage(MessageRecord message) {
        ContentValues values = new ContentValues();
        values.put("id", message.id);
        values.put("status", message.status.name());
        // Replaces the stored status of a message that has the same id.
        getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public synchronized void deleteMessage(MessageRecord message) {
        // Re-enters the same lock, which Java allows because synchronized locks are reentrant.
        deleteMessageById(message.id);
    }

    @Override
    public synchronized void updateMessage(long id, SetupStatus status) {
        ContentValues values = new ContentValues();
        values.put("status", status.name());
        // When no row has this id nothing changes, and the caller is not told.
        getWritableDatabase().update("messages", values, "id = ?", new String[]{String.valueOf(id)});
    }

    @Override
    public synchronized void deleteMessageById(long id) {
        getWritableDatabase().delete("messages", "id = ?", new String[]{String.valueOf(id)});
    }
}
