/*
 * Adds nothing to BaseStore; the constructor passes context and configuration straight through.
 */
package unnamed;

import android.content.Context;

public class ConfigStore extends BaseStore {
    public ConfigStore(Context context, StoreConfig config) {
        super(context, config);
    }
}
