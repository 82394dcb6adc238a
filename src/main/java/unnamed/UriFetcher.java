/*
 * Loads a bitmap from a content URI through the application context's content resolver and hands
 * it to a callback, keyed by the URI's text.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import java.io.InputStream;

/**
 * An image from a content URI.
 */
class UriFetcher implements ImageSource {
    private final Uri uri;

    UriFetcher(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String getKey() {
        return uri.toString();
    }

    @Override
    public void load(int size, boolean supportHardwareAccel, Listener2<Bitmap, String> callback) {
        Bitmap bitmap = null;
        // The try-with-resources closes the stream whether or not decoding succeeds.
        try (InputStream in = Registry.getContext().getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.warn("Helpshift_ImageLoader", "Cannot read " + uri, e);
        }
        // Runs after a failed read too, passing a null bitmap, so every load call produces exactly
        // one callback.
        callback.onResult(bitmap, getKey());
    }
}
