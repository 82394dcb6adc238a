/*
 * Persists issues, their events and plain key-value pairs in one SQLite database with three
 * tables. Each object is written whole as JSON through one Gson instance that drops observer and
 * service fields. A few values are also copied into their own columns so rows can be filtered and
 * ordered. Readers rebuild each object from the JSON and then set its id fields from the row's
 * columns. Every public method that touches data is synchronized on the shared instance, and the
 * batch insert and update methods each run in a single transaction.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.helpshift.support.Faq;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

/**
 * SQLite store of issues and their events. Issue.remoteId and Message3.issueId hold the row ids,
 * Message3.parentId the issue's row id and Issue.lastModified the owning user's id; the other
 * fields are kept as JSON.
 */
public class ConversationStorage extends SQLiteOpenHelper {
    private static final String LOG_TAG = "Helpshift_CnStorage";
    private static ConversationStorage instance;

    /**
     * Skips fields declared by Observable and fields typed ObservableList, CoreManager,
     * ServiceProvider or StatusListener, so observer state and attached services stay out of the
     * data column. An issue's event list is therefore not in its JSON; events live only in the
     * events table.
     */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            Class<?> type = f.getDeclaredClass();
            return f.getDeclaringClass() == Observable.class || type == ObservableList.class
                    || type == CoreManager.class || type == ServiceProvider.class || type == StatusListener.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Nothing is excluded by class; filtering is done only field by field.
            return false;
        }
    }).create();

    private ConversationStorage(Context context) {
        // The schema comes only from onCreate at version 1.
        super(context, "__hs__conversations.db", null, 1);
    }

    /**
     * Keeps the application context so the shared instance does not hold on to the caller's
     * context.
     */
    public static synchronized ConversationStorage getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationStorage(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE issues (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, client_key TEXT,"
                + " server_key TEXT, sync_time INTEGER, data TEXT)");
        // issue_id holds the owning issue's row id; created_at and _id give the read order.
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, issue_id INTEGER, server_key TEXT,"
                + " created_at INTEGER, type TEXT, cls TEXT, data TEXT)");
        // key is the primary key, which lets putValue replace an existing entry.
        db.execSQL("CREATE TABLE kv (key TEXT PRIMARY KEY, value TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // region issues

    private ContentValues issueValues(Issue issue) {
        ContentValues values = new ContentValues();
        values.put("user_id", issue.lastModified);
        values.put("client_key", issue.clientKey);
        values.put("server_key", issue.serverKey);
        values.put("sync_time", issue.syncTime);
        // Serialized last, so the JSON holds the same values as the columns above.
        values.put("data", gson.toJson(issue));
        return values;
    }

    private Issue readIssue(Cursor cursor) {
        // After the JSON is read, the row's _id replaces remoteId, and events gets a fresh empty
        // list because that field is never serialized. Callers load events separately.
        Issue issue = gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), Issue.class);
        issue.remoteId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        issue.events = new ObservableList<>();
        return issue;
    }

    private List<Issue> queryIssues(String selection, String[] args) {
        List<Issue> issues = new ArrayList<>();
        // Ordered by _id, so results keep insertion order; try-with-resources closes the cursor
        // even if parsing throws.
        try (Cursor cursor = getReadableDatabase().query("issues", null, selection, args, null, null, "_id")) {
            while (cursor.moveToNext()) {
                issues.add(readIssue(cursor));
            }
        }
        return issues;
    }

    public synchronized void clearIssues() {
        SQLiteDatabase db = getWritableDatabase();
        // Events are removed before issues. The two deletes do not share a transaction.
        db.delete("events", null, null);
        db.delete("issues", null, null);
    }

    public synchronized Issue findIssueByKey(String key) {
        // If several issues share a client key, the one with the lowest _id wins; null when none
        // match.
        List<Issue> issues = queryIssues("client_key = ?", new String[]{key});
        return issues.isEmpty() ? null : issues.get(0);
    }

    public synchronized Issue findIssueById(Long id) {
        // A null id returns null without querying.
        if (id == null) {
            return null;
        }
        List<Issue> issues = queryIssues("_id = ?", new String[]{String.valueOf(id)});
        return issues.isEmpty() ? null : issues.get(0);
    }

    public synchronized StorageResult<List<Issue>> watchIssues(long userId) {
        try {
            // A read failure gives a false flag and an empty list instead of throwing.
            return new StorageResult<>(true, queryIssues("user_id = ?", new String[]{String.valueOf(userId)}));
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error reading issues", e);
            return new StorageResult<>(false, new ArrayList<Issue>());
        }
    }

    public synchronized long insertIssue(Issue issue) {
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails; the issue's remoteId is
        // not set here.
        return getWritableDatabase().insert("issues", null, issueValues(issue));
    }

    public synchronized StorageResult<List<Long>> insertIssues(List<Issue> issues) {
        SQLiteDatabase db = getWritableDatabase();
        List<Long> ids = new ArrayList<>();
        // Ids are collected in input order. If an exception escapes, setTransactionSuccessful is
        // skipped, so endTransaction rolls every row back and the result is false with a null
        // list. insert itself reports a failed row as -1 in ids rather than throwing.
        db.beginTransaction();
        try {
            for (Issue issue : issues) {
                ids.add(db.insert("issues", null, issueValues(issue)));
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error inserting issues", e);
            return new StorageResult<>(false, null);
        } finally {
            db.endTransaction();
        }
        return new StorageResult<>(true, ids);
    }

    public synchronized void updateIssue(Issue issue) {
        // An issue with no row id is skipped; nothing is inserted.
        if (issue.remoteId != null) {
            getWritableDatabase().update("issues", issueValues(issue), "_id = ?", new String[]{String.valueOf(issue.remoteId)});
        }
    }

    public synchronized boolean updateIssues(List<Issue> issues) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Issue issue : issues) {
                // No null check here: a null remoteId becomes the text "null", which matches no
                // row.
                db.update("issues", issueValues(issue), "_id = ?", new String[]{String.valueOf(issue.remoteId)});
            }
            db.setTransactionSuccessful();
            // Returning inside try still runs finally, so endTransaction commits after the flag is
            // set.
            return true;
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error updating issues", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void setIssueTime(Long id, long time) {
        // This is a read-modify-write of the whole JSON. The reentrant lock lets these nested
        // synchronized calls run under one hold.
        Issue issue = findIssueById(id);
        if (issue != null) {
            issue.syncTime = time;
            updateIssue(issue);
        }
    }

    public synchronized void deleteIssue(long id) {
        SQLiteDatabase db = getWritableDatabase();
        // The issue's events are deleted before its row.
        db.delete("events", "issue_id = ?", new String[]{String.valueOf(id)});
        db.delete("issues", "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized boolean hasIssue(long id) {
        return findIssueById(id) != null;
    }

    /**
     * The history cursor of a user: the subject of the user's oldest issue.
     */
    public synchronized String getKeyFor(long userId) {
        // Sorts by sync_time ascending with limit "1", so the issue with the smallest sync time is
        // chosen. Only its JSON is read, and null is returned when the user has no issues.
        try (Cursor cursor = getReadableDatabase().query("issues", new String[]{"data"}, "user_id = ?",
                new String[]{String.valueOf(userId)}, null, null, "sync_time", "1")) {
            if (cursor.moveToFirst()) {
                return gson.fromJson(cursor.getString(0), Issue.class).subject;
            }
        }
        return null;
    }

    // endregion

    // region events

    private ContentValues eventValues(Message3 event) {
        ContentValues values = new ContentValues();
        // parentId is the issue row id. The enum name in type is what listEvents and countEvents
        // filter on, and cls keeps the concrete subclass so queryEvents can rebuild it.
        values.put("issue_id", event.parentId);
        values.put("server_key", event.serverId);
        values.put("created_at", event.getCreatedMillis());
        values.put("type", event.messageType.name());
        values.put("cls", event.getClass().getName());
        values.put("data", gson.toJson(event));
        return values;
    }

    private List<Message3> queryEvents(String selection, String[] args) {
        List<Message3> events = new ArrayList<>();
        // Events with the same created_at keep their insertion order through _id.
        try (Cursor cursor = getReadableDatabase().query("events", null, selection, args, null, null, "created_at, _id")) {
            while (cursor.moveToNext()) {
                try {
                    // A stored class name that no longer resolves is logged and its row skipped,
                    // so one bad row does not fail the whole query.
                    Class<?> cls = Class.forName(cursor.getString(cursor.getColumnIndexOrThrow("cls")));
                    // Read back without running a constructor, so the copy makes it a whole Observable.
                    Message3 event = ((Message3) gson.fromJson(cursor.getString(cursor.getColumnIndexOrThrow("data")), cls)).copy();
                    // The event's own row id goes into issueId and its issue's row id into
                    // parentId, replacing whatever the JSON held.
                    event.issueId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    event.parentId = cursor.getLong(cursor.getColumnIndexOrThrow("issue_id"));
                    events.add(event);
                } catch (ClassNotFoundException e) {
                    Logger.error(LOG_TAG, "Unknown event class", e);
                }
            }
        }
        return events;
    }

    private static String placeholders(int count) {
        // For example, placeholders(3) gives "?,?,?". Callers skip the query for empty id lists.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    private static String[] toArgs(List<Long> ids) {
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        return args;
    }

    public synchronized void deleteEventsFor(long issueId) {
        // Only the events go; the issue row stays.
        getWritableDatabase().delete("events", "issue_id = ?", new String[]{String.valueOf(issueId)});
    }

    public synchronized StorageResult<List<Message3>> watchEvents(long issueId) {
        try {
            return new StorageResult<>(true, queryEvents("issue_id = ?", new String[]{String.valueOf(issueId)}));
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error reading events", e);
            return new StorageResult<>(false, new ArrayList<Message3>());
        }
    }

    public synchronized List<Message3> listEvents(long issueId, MessageType type) {
        return queryEvents("issue_id = ? AND type = ?", new String[]{String.valueOf(issueId), type.name()});
    }

    public synchronized List<Message3> loadEventsByIds(List<Long> issueIds) {
        // An empty list returns a new empty list without querying.
        if (issueIds.isEmpty()) {
            return new ArrayList<>();
        }
        return queryEvents("issue_id IN (" + placeholders(issueIds.size()) + ")", toArgs(issueIds));
    }

    /**
     * Event count of each issue, 0 for an issue without events; types limits the count to those
     * message types.
     */
    public synchronized Map<Long, Integer> countEvents(List<Long> issueIds, String[] types) {
        Map<Long, Integer> counts = new HashMap<>();
        if (issueIds.isEmpty()) {
            return counts;
        }
        // Every requested id is pre-set to 0, and the grouped query overwrites only ids that have
        // rows. For ids [5, 7], where only issue 5 has 3 matching events, the result is {5=3,
        // 7=0}.
        for (Long id : issueIds) {
            counts.put(id, 0);
        }
        List<String> args = new ArrayList<>();
        for (Long id : issueIds) {
            args.add(String.valueOf(id));
        }
        String selection = "issue_id IN (" + placeholders(issueIds.size()) + ")";
        // A null types array counts every type. Type arguments follow the id arguments, matching
        // the placeholder order in the selection.
        if (types != null) {
            selection += " AND type IN (" + placeholders(types.length) + ")";
            for (String type : types) {
                args.add(type);
            }
        }
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"issue_id", "COUNT(*)"}, selection,
                args.toArray(new String[0]), "issue_id", null, null)) {
            while (cursor.moveToNext()) {
                counts.put(cursor.getLong(0), cursor.getInt(1));
            }
        }
        return counts;
    }

    public synchronized StorageResult<Message3> findEventByKey(String key) {
        try {
            List<Message3> events = queryEvents("server_key = ?", new String[]{key});
            // With several events sharing a server key, the earliest by created_at, then _id, is
            // returned. A miss gives true with a null event.
            return new StorageResult<>(true, events.isEmpty() ? null : events.get(0));
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error reading event", e);
            return new StorageResult<>(false, null);
        }
    }

    public synchronized StorageResult<Message3> findEventById(Long id) {
        try {
            List<Message3> events = queryEvents("_id = ?", new String[]{String.valueOf(id)});
            return new StorageResult<>(true, events.isEmpty() ? null : events.get(0));
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error reading event", e);
            return new StorageResult<>(false, null);
        }
    }

    public synchronized Long getLatestEventId(long issueId) {
        // Takes the newest event, using the highest _id to break created_at ties; null when the
        // issue has no events.
        try (Cursor cursor = getReadableDatabase().query("events", new String[]{"_id"}, "issue_id = ?",
                new String[]{String.valueOf(issueId)}, null, null, "created_at DESC, _id DESC", "1")) {
            return cursor.moveToFirst() ? cursor.getLong(0) : null;
        }
    }

    public synchronized long insertEvent(Message3 event) {
        // Returns the row id but does not store it in the event's issueId.
        return getWritableDatabase().insert("events", null, eventValues(event));
    }

    public synchronized StorageResult<List<Long>> insertEvents(List<Message3> events) {
        SQLiteDatabase db = getWritableDatabase();
        List<Long> ids = new ArrayList<>();
        // Works like insertIssues: all events commit together or none do, and ids follow input
        // order.
        db.beginTransaction();
        try {
            for (Message3 event : events) {
                ids.add(db.insert("events", null, eventValues(event)));
            }
            db.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error inserting events", e);
            return new StorageResult<>(false, null);
        } finally {
            db.endTransaction();
        }
        return new StorageResult<>(true, ids);
    }

    public synchronized void updateEvent(Message3 event) {
        // The event's issueId is used as its row id, as set by queryEvents.
        getWritableDatabase().update("events", eventValues(event), "_id = ?", new String[]{String.valueOf(event.issueId)});
    }

    public synchronized boolean updateEvents(List<Message3> events) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (Message3 event : events) {
                db.update("events", eventValues(event), "_id = ?", new String[]{String.valueOf(event.issueId)});
            }
            db.setTransactionSuccessful();
            return true;
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Error updating events", e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    // endregion

    // region values

    public synchronized void putValue(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        // CONFLICT_REPLACE makes this an upsert: an existing key's value is replaced.
        getWritableDatabase().insertWithOnConflict("kv", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized Object getValue(String key, String fallback) {
        try (Cursor cursor = getReadableDatabase().query("kv", new String[]{"value"}, "key = ?", new String[]{key},
                null, null, null)) {
            // fallback is returned only when the key is absent; a stored null value comes back as
            // null.
            return cursor.moveToFirst() ? cursor.getString(0) : fallback;
        }
    }

    public synchronized void handleValue(Faq faq) {
        // The Faq is stored as JSON through the same Gson, under the key "faq_" plus its
        // publishId.
        putValue("faq_" + faq.publishId, gson.toJson(faq));
    }

    // endregion
}
