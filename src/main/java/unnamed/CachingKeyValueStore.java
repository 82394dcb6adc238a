/*
 * Wraps another KeyValueStore3 and keeps an in-memory copy of values for a fixed set of keys, so
 * repeated reads of those keys skip the delegate. Writes go to the delegate first, with the cached
 * entry dropped beforehand and refilled only when the delegate reports success. Removes and clears
 * hit both the delegate and the cache. Every public method is synchronized on the instance, so a
 * cache update and its delegate call are not interleaved with another thread's call.
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CachingKeyValueStore implements KeyValueStore3 {
    private KeyValueStore3 delegate;

    private Set<String> allowedKeys;
    private HashMap<String, Object> cache;

    public CachingKeyValueStore(KeyValueStore3 delegate, Set<String> allowedKeys) {
        this.delegate = delegate;
        // Copying the set means later changes to the caller's set do not change which keys get
        // cached.
        this.allowedKeys = new HashSet<>(allowedKeys);
        this.cache = new HashMap<>();
    }


    @Override
    public synchronized boolean put2(String key, Serializable value) {
        // Dropping the entry before writing means a failed write leaves nothing cached for the
        // key, so the next get reads the delegate.
        cache.remove(key);
        boolean success = delegate.put2(key, value);
        if (success) {
            cacheIfAllowed(key, value);
        }
        return success;
    }

    @Override
    public synchronized boolean putAll(Map<String, Serializable> keyValues) {
        removeFromCache(keyValues.keySet());
        boolean success = delegate.putAll(keyValues);
        if (success) {
            cacheAllowed(keyValues);
        }

        return success;
    }

    @Override
    public synchronized Object get(String key) {
        Object ret;
        // containsKey is used instead of a null check, so a null that was cached for an allowed
        // key still counts as a hit.
        if (cache.containsKey(key)) {
            ret = cache.get(key);
        } else {
            ret = delegate.get(key);
            // Whatever the delegate returns, including null, is cached for allowed keys.
            cacheIfAllowed(key, ret);
        }
        return ret;
    }

    @Override
    public synchronized void remove(String key) {
        delegate.remove(key);
        cache.remove(key);
    }

    @Override
    public synchronized void clear() {
        delegate.clear();
        cache.clear();
    }

    private void cacheIfAllowed(String key, Object value) {
        if (allowedKeys.contains(key)) {
            cache.put(key, value);
        }
    }

    private void cacheAllowed(Map<String, Serializable> keyValues) {
        if (keyValues != null) {
            Iterator it = keyValues.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (allowedKeys.contains(pair.getKey())) {
                    cache.put((String)pair.getKey(), (Serializable) pair.getValue());
                }
            }
        }
    }

    private void removeFromCache(Set<String> keys) {
        if(keys != null) {
            for (String key : keys) {
                cache.remove(key);
            }
        }
    }
}
