/*
 * BaseStore subclass with no members of its own beyond a constructor that passes context and
 * config to BaseStore.
 */
package unnamed;

import android.content.Context;

public class StoreContextBeta extends BaseStore {
    public StoreContextBeta(Context context, StoreConfig config) {
        super(context, config);
    }
}
