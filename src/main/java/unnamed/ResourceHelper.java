/*
 * Looks up a resource id by type and name in the app's own package, logging when it is missing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

public class ResourceHelper {
	public static int getResourceId(Context context, String typeName,
			String resourceName) {
		int res = 0;
		res = context.getResources().getIdentifier(resourceName, typeName,
				context.getPackageName());
		// getIdentifier returns 0 for a missing resource, and that 0 is passed back to the caller.
		if (res == 0) {
			Log.e("info", "资源文件读取不到！resourcesName:" + resourceName);
		}
		return res;
	}
}
