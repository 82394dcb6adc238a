/*
 * Implements NetworkClient by holding an Android Context and a KeyValueStore given at
 * construction; nothing here reads them.
 */
package unnamed;

import android.content.Context;

/**
 * The device's network access.
 */
public class AndroidNetworkClient implements NetworkClient {
    private final Context context;
    private final KeyValueStore store;

    public AndroidNetworkClient(Context context, KeyValueStore store) {
        this.context = context;
        this.store = store;
    }
}
