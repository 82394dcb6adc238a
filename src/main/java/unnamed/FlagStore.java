/*
 * Contract for a store of named boolean flags: set, remove, and read them all as a map.
 */
package unnamed;

import java.util.Map;

public interface FlagStore {

    void setFlag(String name, boolean enabled);

    void removeFlag(String name);

    Map<String, Boolean> getFlags();
}
