/*
 * BaseStore subclass with no additions; its constructor only hands context and config to
 * BaseStore.
 */
package unnamed;

import android.content.Context;

public class StoreContextGamma extends BaseStore {
    public StoreContextGamma(Context context, StoreConfig config) {
        super(context, config);
    }
}
