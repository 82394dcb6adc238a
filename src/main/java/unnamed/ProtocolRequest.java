package unnamed;

/**
 * What the game asks of the surface view that runs it (implemented by AdaContextImp).
 */
public interface ProtocolRequest {
    /** {frame time, loop time, event count} in milliseconds and counts. */
    int[] getRunInfo();

    /** {width, height} of the surface, zeros until it is known. */
    int[] getScreenSize();

    Object queryObject(String key);

    void exitApp();

    boolean openUrl(String url);
}
