/*
 * Adds no behaviour to BaseStore and only forwards context and config to its constructor.
 */
package unnamed;

import android.content.Context;

public class StoreContextDelta extends BaseStore {
    public StoreContextDelta(Context context, StoreConfig config) {
        super(context, config);
    }
}
