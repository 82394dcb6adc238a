package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class ContentUriUtils {

	/**
	 * Check whether the string is content URI.
	 *
	 * @param url input string
	 * @return true if the input is a content URI
	 */
	public static boolean isContentUri(String url) {
		return url != null && url.length() != 0 && url.startsWith("content://");
	}

	/**
	 * Check if an input string is content URI and whether it can be opened
	 * by the system.
	 *
	 * @param context the context to use
	 * @param url     the url of an asset to be loaded
	 * @return true if a string is a content URI that can be opened
	 */
	public static boolean canOpenContentUri(Context context, String url) {
		boolean canOpen = false;
		if (isContentUri(url)) {
			ParcelFileDescriptor fileDescriptor = null;
			try {
				Uri contentUri = Uri.parse(url);
				// Opening the file read-only is the real test; any exception, such as a missing
				// provider or no permission, yields false.
				fileDescriptor = context.getContentResolver().openFileDescriptor(contentUri, "r");
				if (fileDescriptor != null) {
					canOpen = true;
				}
			} catch (Exception e) {
			} finally {
				// Always closes the descriptor, since it is used only as a probe and never handed
				// out.
				closeQuietly(fileDescriptor);
			}
		}

		return canOpen;
	}

	/**
	 * Close errors are ignored because the caller only needs the open to have succeeded; null is
	 * accepted.
	 */
	public static void closeQuietly(ParcelFileDescriptor fd) {
		if (fd == null) return;
		try {
			fd.close();
		} catch (IOException e) {
		}
	}

}
