/*
 * Turns a dotted resource path into a resource ID, looked up in the calling app's own package.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

// 获取资源id
public class ResourceIdParser {
    public static int getResourceIdFromName(Context context, String resourcePath) {
        // Needs at least three dot-separated parts, e.g. "R.string.title" gives type "string" and
        // name "title"; fewer parts throw ArrayIndexOutOfBoundsException.
        String[] names = resourcePath.split("\\.");
        final String name = names[2];
        final String type = names[1];
        final String pkgName = context.getPackageName();
        Resources res = context.getResources();
        int id = res.getIdentifier(name, type, pkgName);
        return id;
    }
}
