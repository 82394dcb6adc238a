package com.facebook;

/**
 * Stand-in for the Facebook SDK's GraphRequest: only the callback it carries. No request is sent
 * to Facebook from here.
 */
public class GraphRequest {
    /**
     * Empty here; the SDK's Callback declares onCompleted(GraphResponse).
     */
    public interface Callback {
    }

    public interface OnProgressCallback extends Callback {
        void onProgress(long current, long max);
    }

    private final Callback callback;

    public GraphRequest(Callback callback) {
        this.callback = callback;
    }

    public final Callback getCallback() {
        return callback;
    }
}
