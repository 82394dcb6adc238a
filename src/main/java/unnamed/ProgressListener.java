package unnamed;

/**
 * Download progress of a url, in percent.
 */
public interface ProgressListener {
    void onProgress(String id, int percent);
}
