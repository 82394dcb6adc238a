/*
 * Image source for a local path: the path serves as key, and load decodes on the calling thread,
 * handing the decoder's result and the path to the callback.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * An image from a file path.
 */
class FileFetcher implements ImageSource {
    private final String path;

    FileFetcher(String path) {
        this.path = path;
    }

    @Override
    public String getKey() {
        return path;
    }

    @Override
    public void load(int size, boolean supportHardwareAccel, Listener2<Bitmap, String> callback) {
        callback.onResult(BitmapDecoder.decode(path, size, supportHardwareAccel), path);
    }
}
