/*
 * BaseStore subclass that adds nothing and only passes context and config to the BaseStore
 * constructor.
 */
package unnamed;

import android.content.Context;

public class StoreContextAlpha extends BaseStore {
    public StoreContextAlpha(Context context, StoreConfig config) {
        super(context, config);
    }
}
