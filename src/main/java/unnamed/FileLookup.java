/*
 * Static helpers that turn a path string into a File only if that file exists, then use it to test
 * readability or to delete it.
 */
package unnamed;

import java.io.File;

public class FileLookup
{
    /**
     * Returns null for a path rejected by StringUtils.isEmpty or for a path that does not exist,
     * so callers must check for null.
     */
    public static File findExistingFile(String filePath)
    {
        if (!StringUtils.isEmpty(filePath))
        {
            final File resource = new File(filePath);
            if (resource.exists())
            {
                return resource;
            }
        }

        return null;
    }

    public static boolean isReadable(String filePath)
    {
        final File resource = findExistingFile(filePath);
        return resource != null && resource.canRead();
    }

    public static boolean deleteFile(String filePath)
    {
        final File resource = findExistingFile(filePath);
        // Returns false both when the file is missing and when File.delete fails, for example on a
        // non-empty directory.
        return resource != null && resource.delete();
    }
}
