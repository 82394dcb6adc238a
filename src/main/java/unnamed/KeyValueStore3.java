/*
 * Key-value storage contract covering reads, removals, clearing, and single or bulk writes that
 * report success.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public interface KeyValueStore3 {

    void remove(String key);

    Object get(String key);

    void clear();

    boolean put2(String key, Serializable value);

    boolean putAll(Map<String, Serializable> keyValues);
}
