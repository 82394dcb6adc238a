/*
 * Keeps push state in memory only: replies and their times per user, keyed by the user's id, and
 * conversations keyed by a long id. A single process-wide instance is created lazily, and every
 * map access is synchronized on it, so callers on different threads see consistent maps. Nothing
 * is written to storage, so the state ends with the process.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push notification state held for the life of the process.
 */
public class PushDataSource {
    private static PushDataSource instance;
    private final Map<Long, ReplyModel> items = new HashMap<>();
    private final Map<Long, Long> itemTimes = new HashMap<>();
    private final Map<Long, ChatModel> entries = new HashMap<>();

    public static synchronized PushDataSource getInstance(Context context) {
        if (instance == null) {
            instance = new PushDataSource();
        }
        return instance;
    }

    public synchronized boolean updateItem(UserRecord user, ReplyModel item) {
        items.put(user.getUserId(), item);
        return true;
    }

    public synchronized boolean updateItemTime(UserRecord user, long time) {
        itemTimes.put(user.getUserId(), time);
        return true;
    }

    public synchronized boolean updateEntry(long id, ChatModel data) {
        entries.put(id, data);
        return true;
    }

    /**
     * Clears the time as well, but the result only tells whether a reply was stored.
     */
    public synchronized boolean removeItem(UserRecord user) {
        itemTimes.remove(user.getUserId());
        return items.remove(user.getUserId()) != null;
    }

    public synchronized boolean removeEntry(long id) {
        return entries.remove(id) != null;
    }

    /**
     * Keyed by the value UserRecord.getUserId gives, so callers pass that id.
     */
    public synchronized ReplyModel findItem(Long userId) {
        return items.get(userId);
    }

    public synchronized ChatModel findEntry(long id) {
        return entries.get(id);
    }

    /**
     * Nothing records values, so there are none to list.
     */
    public List<Double> listValues(long from, String id) {
        return new ArrayList<>();
    }

    /**
     * Nothing records relations between entries.
     */
    public boolean hasRelation(long a, long b) {
        return false;
    }
}
