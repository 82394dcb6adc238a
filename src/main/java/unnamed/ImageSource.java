package unnamed;

import android.graphics.Bitmap;

/**
 * A source from which an image {@link android.graphics.Bitmap} can be loaded
 */
interface ImageSource {
  /**
   * Get the identifier or the key of the image source
   * @return
   *     The image source key
   */
  String getKey();

  /**
   * A method to load the image from the source
   * @param size
   *     The width of the {@link android.widget.ImageView}
   * @param supportHardwareAccel
   *     True if the {@link android.widget.ImageView} has
   *     hardware acceleration, false otherwise
   * @param callback
   *     Listens to when the image {@link android.graphics.Bitmap} is
   *     loaded and returns it along with the key that should be
   *     used to store the loaded {@link android.graphics.Bitmap}
   */
  void load(
      int size, boolean supportHardwareAccel, Listener2<Bitmap, String> callback);
}
