package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Request bookkeeping kept in the key-value store: plain string prefs (such as ETags), the server
 * time correction, and the idempotency ids of requests by route and tag. An id stays pending until
 * its request completes; ids left pending are those the server must drop from its cache.
 */
public class DefaultPreferenceStore implements PreferenceStore {
    private static final String KEY_ROUTES = "idempotent_requests";
    private static final String KEY_PENDING = "pending_request_ids";
    private static final String KEY_TIME_DELTA = "server_time_delta";
    private final KeyValueStore store;

    public DefaultPreferenceStore(KeyValueStore store) {
        this.store = store;
    }

    @SuppressWarnings("unchecked")
    private HashMap<String, HashMap<String, String>> routes() {
        Object saved = store.getObject(KEY_ROUTES);
        // Only the outer map is copied. Inner maps are shared with what the store returned, so
        // changes copy them first. A missing or non-map value gives an empty map.
        return saved instanceof HashMap ? new HashMap<>((HashMap<String, HashMap<String, String>>) saved)
                : new HashMap<String, HashMap<String, String>>();
    }

    @SuppressWarnings("unchecked")
    private HashSet<String> pending() {
        Object saved = store.getObject(KEY_PENDING);
        // A copy, so adding or removing ids touches the store only through putObject. A missing or
        // non-set value gives an empty set.
        return saved instanceof HashSet ? new HashSet<>((HashSet<String>) saved) : new HashSet<String>();
    }

    @Override
    public synchronized void clearPrefs() {
        // Only the pending ids are cleared; the ids kept by route and tag stay.
        store.putObject(KEY_PENDING, null);
    }

    @Override
    public String getPref(String key) {
        return store.getString(key);
    }

    @Override
    public synchronized Set<String> getKeys() {
        return pending();
    }

    /**
     * Drops the id kept for the route and tag.
     */
    @Override
    public synchronized void setPref(String route, String tag) {
        HashMap<String, HashMap<String, String>> routes = routes();
        HashMap<String, String> tags = routes.get(route);
        if (tags != null) {
            // Copied so the inner map read from the store is not changed in place.
            tags = new HashMap<>(tags);
            tags.remove(tag);
            routes.put(route, tags);
            // Writes only when the route exists. The id stays in the pending set either way.
            store.putObject(KEY_ROUTES, routes);
        }
    }

    /**
     * Drops a request id from the pending ones.
     */
    @Override
    public synchronized void removePref(String id) {
        HashSet<String> pending = pending();
        // Writes only when the id was present.
        if (pending.remove(id)) {
            store.putObject(KEY_PENDING, pending);
        }
    }

    @Override
    public float getFloatPref() {
        // 0 when no correction has been stored.
        return store.getFloatOr(KEY_TIME_DELTA, 0f);
    }

    @Override
    public void setFloatPref(float pref) {
        store.putFloat(KEY_TIME_DELTA, pref);
    }

    @Override
    public void removeKey(String key) {
        // Removal is a write of null.
        store.putString(key, null);
    }

    @Override
    public void putPref(String key, String val) {
        store.putString(key, val);
    }

    /**
     * Keeps the id of a request for the route and tag, and marks it pending.
     */
    @Override
    public synchronized void putPrefTriple(String route, String tag, String id) {
        HashMap<String, HashMap<String, String>> routes = routes();
        HashMap<String, String> tags = routes.get(route) == null ? new HashMap<String, String>()
                : new HashMap<>(routes.get(route));
        // Overwrites any id already kept for this route and tag. The old id is not removed from
        // the pending set.
        tags.put(tag, id);
        routes.put(route, tags);
        store.putObject(KEY_ROUTES, routes);
        HashSet<String> pending = pending();
        // A set, so an id added twice stays pending once.
        pending.add(id);
        store.putObject(KEY_PENDING, pending);
    }

    /**
     * The id kept for the route and tag, or null.
     */
    @Override
    public synchronized String getPrefOr(String route, String tag) {
        HashMap<String, String> tags = routes().get(route);
        return tags == null ? null : tags.get(tag);
    }

    @Override
    public synchronized Map<String, String> getAllPrefs(String route) {
        HashMap<String, String> tags = routes().get(route);
        // Unlike setPref, this returns the inner map without copying it.
        return tags == null ? new HashMap<String, String>() : tags;
    }
}
