package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The image loader that keeps track of the pending load requests of
 * {@link android.widget.ImageView}s. Already loaded images are taken
 * from the {@link BitmapCache}.
 */
public final class ImageLoader {
  private static ImageLoader instance = null;

  /**
   * Keyed by view, so each view has at most one pending request; a newer load replaces and cancels
   * the older one.
   */
  private final Map<ImageView, ImageRequest> requests =
      new LinkedHashMap<>();
  private final ExecutorService executor;
  private final Handler handler;
  private BitmapCache memoryCache;

  private ImageLoader(ExecutorService executor) {
    this.executor = executor;
    // Bound to the main looper so results are applied on the UI thread.
    this.handler = new Handler(Looper.getMainLooper());
    this.memoryCache = new BitmapCache();
  }

  /**
   * A method to load the ImageView with the {@link Bitmap} that gets
   * created from the resulting url.
   * @param url
   *     The url that corresponds to the {@link ImageView} that will
   *     be displayed
   * @param imageView
   *     The {@link ImageView} that will load the {@link Bitmap} created
   *     from the resulting url
   * @param placeHolder
   *     The {@link Drawable} that will be shown in the
   *     {@link ImageView} if the {@link Bitmap} creation
   *     process is still ongoing
   */
  public void load(
      @NonNull String url, @NonNull ImageView imageView, Drawable placeHolder) {
    loadWithCallback(url, imageView, placeHolder, null);
  }

  /**
   * A method to load the ImageView with the {@link Bitmap} that gets
   * created from the resulting url. The caller is also notified when
   * the resulting {@link Bitmap} is loaded in the
   * {@link ImageView} through a callback mechanism.
   * @param url
   *     The url that corresponds to the {@link ImageView} that will
   *     be displayed
   * @param imageView
   *     The {@link ImageView} that will load the {@link Bitmap} created
   *     from the resulting url
   * @param placeHolder
   *     The {@link Drawable} that will be shown in the
   *     {@link ImageView} if the {@link Bitmap} creation
   *     process is still ongoing
   * @param callback
   *     The method that will be called into when the respective
   *     {@link Bitmap} is loaded into an {@link ImageView}
   */
  public void loadWithCallback(
      @NonNull String url,
      @NonNull ImageView imageView,
      Drawable placeHolder,
      LoadCallback callback) {
    display(url, imageView, placeHolder, callback);
  }

  private ImageSource createSource(String url) {
    ImageSource imageSource = null;

    if (url != null) {
      // Content URIs are checked before http(s) and anything else is treated as a file path.
      if (ContentUriUtils.isContentUri(url))
        imageSource = new UriFetcher(Uri.parse(url));
      else if (isUrl(url)) {
        Fetcher authFetcher = Registry.getServices().getAttachmentDownloader();
        imageSource = new NetworkFetcher(url,
                                         authFetcher,
                                         Registry.getSession().getSettings(),
                                         Registry.getServices());
      }
      else
        imageSource = new FileFetcher(url);
    }

    return imageSource;
  }

  private void display(
      String url,
      ImageView imageView,
      Drawable placeHolder,
      LoadCallback callback) {
    // Cancels any earlier request first so a slower, older load cannot overwrite this view later.
    cancelRequest(imageView);

    if (placeHolder != null)
      imageView.setImageDrawable(placeHolder);

    if (url != null) {
      // The cache is keyed by the url itself, so a hit skips creating a source and completes
      // synchronously.
      final Bitmap bitmap = memoryCache.get(url);

      if (bitmap != null) {
        imageView.setImageBitmap(bitmap);
        // On a cache hit the callback runs before this method returns.
        if (callback != null)
          callback.onComplete();
      } else {
        ImageSource source = createSource(url);
        if (source != null) {
          // The current width is captured now; a view not yet laid out reports 0.
          ImageRequest request = new ImageRequest(source,
                                              imageView.getWidth(),
                                              imageView.isHardwareAccelerated(),
                                              imageView,
                                              callback,
                                              memoryCache,
                                              handler,
                                              requests);

          // Registered before starting so a cancel issued right after can find it.
          requests.put(imageView, request);
          request.start(executor);
        }
      }
    }
  }

  private boolean isUrl(String url) {
    // Only lowercase http and https schemes count as network urls.
    return !url.isEmpty() &&
           (url.startsWith("https://") || url.startsWith("http://"));
  }

  /**
   * A method to release any occupied resources maintained by the
   * ImageLoader. This includes the pending requests, the cache entries
   * and the executor used for loading the images in the background.
   */
  public void destroy() {
    cancelAll();
    memoryCache.clear();
    executor.shutdown();
    // Clears the singleton so the next getInstance builds a fresh executor, since this one no
    // longer accepts work.
    instance = null;
  }

  /**
   * Cancels the pending load request of the {@link ImageView}, if any
   * @param imageView
   *     The {@link ImageView} that has potential load requests of an
   *     image {@link Bitmap}
   */
  private void cancelRequest(ImageView imageView) {
    final ImageRequest request = requests.remove(imageView);
    if (request != null) request.cancel();
  }

  /**
   * Cancels all the pending load requests.
   */
  public void cancelAll() {
    // Iterates a copy because cancelRequest removes entries from the live map.
    final ArrayList<ImageRequest> requests =
        new ArrayList<>(this.requests.values());

    for (int i = 0; i < requests.size(); ++i) {
      ImageRequest request = requests.get(i);
      cancelRequest(request.getImageView());
    }

    this.requests.clear();
  }

  /**
   * Returns the singleton instance of the image loader, creating it
   * on first use
   * @return
   *     The singleton instance of the image loader
   */
  public static synchronized ImageLoader getInstance() {
    if (instance == null) {
      // One core thread, up to three, idle extras dropped after ten seconds; the LIFO queue serves
      // the newest request first.
      ThreadPoolExecutor myExecutor = new ThreadPoolExecutor(
          1, 3, 10, TimeUnit.SECONDS,
          new LifoBlockingDeque<Runnable>(),
          new NamedThreadFactory("image-loader"));
      instance = new ImageLoader(myExecutor);
    }

    return instance;
  }
}
