package unnamed;

/**
 * An asynchronous request that can be cancelled.
 */
public interface Call extends Cloneable {

    void enqueue(Callback2 callback);

    void cancel();

    /** Factory for {@linkplain Call calls}. */
    interface Factory {
        Call newCall(Result result);
    }
}
