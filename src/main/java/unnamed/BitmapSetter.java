package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * A {@link java.lang.Runnable} that loads the resulting
 * {@link android.graphics.Bitmap} in a {@link ImageView} and also
 * calls into the {@link LoadCallback} when the load of the resulting
 * {@link android.graphics.Bitmap} is completed
 */
class BitmapSetter implements Runnable {
  private Bitmap bitmap;
  private WeakReference<ImageView> imageViewRef;
  private WeakReference<LoadCallback> callbackRef;

  BitmapSetter(
      Bitmap bitmap,
      WeakReference<ImageView> imageViewRef,
      WeakReference<LoadCallback> callbackRef) {
    this.bitmap = bitmap;
    this.imageViewRef = imageViewRef;
    this.callbackRef = callbackRef;
  }

  @Override
  public void run() {
    // The view is re-read on each use because the weak reference may be cleared at any moment; a
    // null bitmap leaves the current image in place.
    if (imageViewRef.get() != null && bitmap != null)
      imageViewRef.get().setImageBitmap(bitmap);

    // The callback fires even when the view is gone or the bitmap is null.
    if (callbackRef.get() != null)
      callbackRef.get().onComplete();
  }
}
