/*
 * Writes files into subfolders of the app's internal files directory, creating the folders as
 * needed. saveAttachment downloads a URL, and saveReport writes a report's text as UTF-8.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves attachments and reports under the app's files directory.
 */
public class AttachmentUtil {
    public static String saveAttachment(String url) throws IOException {
        // The name is the last path segment, with the query excluded: a path "/a/b.png" gives
        // "b.png", while a path "/" gives an empty name and so null.
        String name = new File(new URL(url).getPath()).getName();
        if (name.isEmpty()) {
            return null;
        }
        // A file of the same name is truncated and overwritten.
        File file = new File(directory("attachments"), name);
        InputStream in = new URL(url).openStream();
        try {
            copy(in, file);
        } finally {
            in.close();
        }
        return file.getAbsolutePath();
    }

    public static void saveReport(Report report) throws IOException {
        OutputStream out = new FileOutputStream(new File(directory("reports"), report.name));
        try {
            out.write(report.content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    private static File directory(String name) {
        File dir = new File(Registry.getContext().getFilesDir(), name);
        dir.mkdirs();
        return dir;
    }

    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            out.close();
        }
    }
}
