/*
 * ValueStore backed by a KeyValueStore: values go in through putObject and come back through
 * getObject. saveValue reports true without checking whether the write succeeded.
 */
package unnamed;

import java.io.Serializable;

public class SettingsStore implements ValueStore {

    private final KeyValueStore store;

    public SettingsStore(KeyValueStore store) {
        this.store = store;
    }

    @Override
    public boolean saveValue(String feature, Serializable value) {
        this.store.putObject(feature, value);
        return true;
    }

    @Override
    public Object loadValue(String feature) {
        return store.getObject(feature);
    }

}
