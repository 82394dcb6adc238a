/*
 * Lazily creates one shared store from the Registry context and a new DatabaseConfig; the nested
 * holder class defers creation until getInstance first runs.
 */
package unnamed;

import android.content.Context;

public class ContextSingleton extends BaseStore {
    static class Holder {
        static final ContextSingleton INSTANCE = new ContextSingleton(Registry.getContext(), new DatabaseConfig());
    }

    ContextSingleton(Context context, StoreConfig config) {
        super(context, config);
    }

    public static ContextSingleton getInstance() {
        return Holder.INSTANCE;
    }
}
