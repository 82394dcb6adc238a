package unnamed;

import okhttp3.Request;

/**
 * An asynchronous request that can be cancelled.
 */
public interface Call extends Cloneable {

    void enqueue(Callback2 callback);

    void cancel();

    /** Factory for {@linkplain Call calls}. */
    interface Factory {
        Call newCall(Request result);
    }
}
