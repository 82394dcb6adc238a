package unnamed;

import java.io.File;

/**
 * Directory helper used by the patch downloader.
 */
public class DirectoryUtil {

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // mkdirs fails when a plain file holds the path, so this gives false.
        return dir.isDirectory() || dir.mkdirs();
    }
}
