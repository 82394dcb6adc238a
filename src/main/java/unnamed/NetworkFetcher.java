/*
 * Loads an image from a url by blocking the calling thread until the fetcher reports a result. It
 * then decodes the downloaded file at the requested size and gives the bitmap, or null, to the
 * callback, with the url as the key. The signing callback returns the headers unchanged, and the
 * url doubles as the cache key.
 */
package unnamed;

import android.graphics.Bitmap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * An image from an http(s) url: downloaded to app storage through the attachment fetcher, then
 * decoded. Image urls are public, so the download is sent unsigned.
 */
class NetworkFetcher implements ImageSource {
    private final String url;
    private final Fetcher fetcher;
    private final Settings2 settings;
    private final ServiceProvider services;

    NetworkFetcher(String url, Fetcher fetcher, Settings2 settings, ServiceProvider services) {
        this.url = url;
        this.fetcher = fetcher;
        this.settings = settings;
        this.services = services;
    }

    @Override
    public String getKey() {
        return url;
    }

    @Override
    public void load(int size, final boolean supportHardwareAccel, Listener2<Bitmap, String> callback) {
        // A one-element array lets the anonymous callback hand the file path back, because a
        // captured local cannot be reassigned.
        final String[] path = new String[1];
        // Either result callback counts it down once, which ends the wait below.
        final CountDownLatch done = new CountDownLatch(1);
        fetcher.fetch(new AccountRecord(url, "image", url, false), Fetcher.VisibilityScope.INTERNAL_ONLY,
                new FetchCallback() {
                    @Override
                    public Map<String, String> sign(HttpMethod method, Map<String, String> headers) {
                        return headers;
                    }
                },
                new ValueSink() {
                    @Override
                    public void accept(String key) {
                        // A report without a file counts as failure: the path stays null and the
                        // callback receives a null bitmap.
                        done.countDown();
                    }

                    @Override
                    public void accept(String key, int progress) {
                    }

                    @Override
                    public void accept(String key, String file) {
                        path[0] = file;
                        done.countDown();
                    }
                });
        try {
            done.await();
        } catch (InterruptedException e) {
            // On interruption the interrupt flag is restored and the method goes on, delivering
            // null if no file has arrived yet.
            Thread.currentThread().interrupt();
        }
        // Decodes only when a file path arrived; the url is always passed as the result's key.
        callback.onResult(path[0] == null ? null : BitmapDecoder.decode(path[0], size, supportHardwareAccel), url);
    }
}
