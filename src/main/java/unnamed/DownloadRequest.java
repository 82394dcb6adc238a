package unnamed;

/**
 * A file to download: its url (also its key), whether the link expires, and its file name.
 */
public class DownloadRequest {
    /**
     * Also the key under which a persistent download's path is kept.
     */
    public final String url;
    public final boolean expires;
    public final String fileName;

    public DownloadRequest(String url, boolean expires, String fileName) {
        this.url = url;
        this.expires = expires;
        this.fileName = fileName;
    }
}
