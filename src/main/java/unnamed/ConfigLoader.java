/*
 * Store subclass that only forwards its context and configuration to BaseStore.
 */
package unnamed;

import android.content.Context;

public class ConfigLoader extends BaseStore {
    public ConfigLoader(Context context, StoreConfig config) {
        super(context, config);
    }
}
