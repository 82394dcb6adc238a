/*
 * Keeps conversation settings per user id in memory only, as a map from user id to a map of named
 * values, so nothing outlives the process. Every typed write and read goes through the
 * synchronized write and read helpers, which share the instance lock with the code methods. Coded
 * messages sit in a separate map keyed by string and belong to no user, so clearing a user leaves
 * them in place.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-user conversation settings, held in memory for the life of the services.
 */
public class DefaultAppSettings implements SettingsStore2 {
    /**
     * Inner maps are created on demand and removed whole by clearSettings or deleteSetting.
     */
    private final Map<Long, Map<String, Object>> users = new HashMap<>();
    private final Map<String, CodedMessage> codes = new HashMap<>();

    /**
     * The first write for a user creates that user's value map.
     */
    private synchronized void write(long userId, String key, Object value) {
        Map<String, Object> values = users.get(userId);
        if (values == null) {
            values = new HashMap<>();
            users.put(userId, values);
        }
        values.put(key, value);
    }

    private synchronized Object read(long userId, String key) {
        Map<String, Object> values = users.get(userId);
        return values == null ? null : values.get(key);
    }

    @Override
    public void writeKey(long userId, String sdkKey) {
        write(userId, "owner", sdkKey);
    }

    @Override
    public void writeName(long userId, String appName) {
        write(userId, "name", appName);
    }

    @Override
    public void writeEnabled(long userId, boolean enabled) {
        write(userId, "enabled", enabled);
    }

    @Override
    public void writeFlag(long userId, boolean read) {
        write(userId, "flag", read);
    }

    @Override
    public void writeLabel(long userId, String path) {
        // The value is stored under the key "address", so readAddress returns it.
        write(userId, "address", path);
    }

    @Override
    public boolean readFlag(long userId) {
        // Only a stored true counts: a user with no flag written reads false here but still counts
        // as stored in isStored.
        return Boolean.TRUE.equals(read(userId, "flag"));
    }

    @Override
    public void writePosition(long userId, TextRange obj) {
        write(userId, "position", obj);
    }

    @Override
    public TextRange readPosition(long userId) {
        // Null when no position has been written for the user.
        return (TextRange) read(userId, "position");
    }

    @Override
    public void writeDescription(long userId, String hidden) {
        write(userId, "description", hidden);
    }

    @Override
    public void writeCategory(long userId, String caption) {
        write(userId, "category", caption);
    }

    @Override
    public void writeMessage(long userId, Notice msg) {
        write(userId, "message", msg);
    }

    @Override
    public Notice readMessage(long userId) {
        return (Notice) read(userId, "message");
    }

    @Override
    public String readName(long userId) {
        return (String) read(userId, "name");
    }

    @Override
    public String readDescription(long userId) {
        return (String) read(userId, "description");
    }

    @Override
    public Long readVersion(long userId) {
        // The value last given to writeTime, or null before any such call.
        return (Long) read(userId, "time");
    }

    @Override
    public String readOwner(long userId) {
        return (String) read(userId, "owner");
    }

    @Override
    public String readAddress(long userId) {
        return (String) read(userId, "address");
    }

    @Override
    public String readCategory(long userId) {
        return (String) read(userId, "category");
    }

    @Override
    public synchronized void writeCode(String key, CodedMessage req) {
        // A later write with the same key replaces the earlier message.
        codes.put(key, req);
    }

    @Override
    public synchronized CodedMessage findCode(String key) {
        return codes.get(key);
    }

    @Override
    public void writeTime(long userId, long now) {
        write(userId, "time", now);
    }

    /**
     * Drops every setting of the user; deleteSetting does the same, and coded messages are kept.
     */
    @Override
    public synchronized void clearSettings(long userId) {
        users.remove(userId);
    }

    @Override
    public synchronized void deleteSetting(long userId) {
        users.remove(userId);
    }

    @Override
    public synchronized boolean isStored(long userId) {
        // History is left to fetch until a page said it was the end (writeFlag keeps the page's
        // more-pages flag).
        return !Boolean.FALSE.equals(read(userId, "flag"));
    }
}
