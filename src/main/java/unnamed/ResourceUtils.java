/*
 * Looks up app resources by name rather than by compile-time ID, using Resources.getIdentifier in
 * the context's own package.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public class ResourceUtils {
    public static String getString(Context context, String id){
        Resources res=context.getResources();
        Logger2.debug("aaa","id:"+id);
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        int id1 = res.getIdentifier(id, "string", context.getPackageName());
        return res.getString(id1);
    }

    public static int getResourceId(Context context, String name, String type) {
        final String pkgName = context.getPackageName();
        Resources res = context.getResources();
        // The result is 0 when no resource matches both the name and the type.
        int id = res.getIdentifier(name, type, pkgName);
        return id;
    }
}
