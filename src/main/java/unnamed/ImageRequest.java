/*
 * Loads one image on an executor, caches it, then hands it to the view on the handler's thread.
 * start submits the load; a non-null bitmap goes into the cache under the key the source reports,
 * and, unless cancel ran, two posts follow in order: a BitmapSetter holding only weak references
 * to view and callback, then removal of this request from the shared requests map. cancel sets a
 * flag the worker reads and cancels the stored future.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Loads one image in the background, caches it and sets it on the view on the handler's thread.
 */
class ImageRequest {
    private final ImageSource source;
    private final int width;
    private final boolean hardwareAccelerated;
    private final ImageView imageView;
    private final LoadCallback callback;
    private final BitmapCache cache;
    private final Handler handler;
    private final Map<ImageView, ImageRequest> requests;
    /**
     * Volatile because cancel writes it on the caller's thread while the load's callback reads it
     * on a worker thread.
     */
    private volatile boolean cancelled;
    private Future<?> future;

    ImageRequest(ImageSource source, int width, boolean hardwareAccelerated, ImageView imageView, LoadCallback callback,
                 BitmapCache cache, Handler handler, Map<ImageView, ImageRequest> requests) {
        this.source = source;
        this.width = width;
        this.hardwareAccelerated = hardwareAccelerated;
        this.imageView = imageView;
        this.callback = callback;
        this.cache = cache;
        this.handler = handler;
        this.requests = requests;
    }

    /**
     * The future is kept so cancel can interrupt the load; a bitmap that loads is cached even if
     * the request was cancelled.
     */
    void start(ExecutorService executor) {
        future = executor.submit(new Runnable() {
            @Override
            public void run() {
                source.load(width, hardwareAccelerated, new Listener2<Bitmap, String>() {
                    @Override
                    public void onResult(Bitmap bitmap, String key) {
                        if (bitmap != null) {
                            cache.put(key, bitmap);
                        }
                        if (!cancelled) {
                            handler.post(new BitmapSetter(bitmap, new WeakReference<>(imageView), new WeakReference<>(callback)));
                            // After the setter has run, the loader's pending list lets go of this request.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removing by value drops the entry holding this request,
                                    // whatever view it is keyed by.
                                    requests.values().remove(ImageRequest.this);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    void cancel() {
        // The flag stops a result that still arrives from being posted, and cancel(true) also
        // interrupts a load still running.
        cancelled = true;
        if (future != null) {
            future.cancel(true);
        }
    }

    ImageView getImageView() {
        return imageView;
    }
}
