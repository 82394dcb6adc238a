package unnamed;

/**
 * The host activity as the game and its scripts use it (implemented by AdaApplicationImp).
 */
public interface PlatformHost {
    /** The result of the last overlay, once it has one; null until then. */
    String pollResult();

    void showInput(String text, String title, int mode, int maxLength);

    /** size is "width,height". */
    void showWebPage(String url, String size);

    void playVideo(String filename, boolean closeOnTouch);

    void closeOverlays();

    /** Writes w*h RGBA pixels as an opaque PNG. */
    void saveBitmap(String filename, int w, int h, byte[] rgba);

    /**
     * A script call the engine does not know; args is a Variant[], result the Variant to fill.
     * Returns false when the name is not handled.
     */
    boolean invokeMethod(String name, Object args, Object result);

    /** True when the game keeps running in the background (the platform SDK is present). */
    boolean supportsPlatformSdk();
}
