/*
 * Implements both storage adapter interfaces over one Android Context; no methods are declared
 * here.
 */
package unnamed;

import android.content.Context;

/**
 * The app's file storage.
 */
public class AndroidStorageAdapter implements StorageAdapter, ConfigStorageAdapter {
    private final Context context;

    public AndroidStorageAdapter(Context context) {
        this.context = context;
    }
}
