/*
 * Looks up resources by name at runtime through getIdentifier in the context's own package, and
 * lists the method names a class declares.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

public class ResourceUtil {
    public static String getStringResource(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "string", context.getPackageName());
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return resources.getString(id);
    }

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Overloads collapse into one set entry; inherited methods are not included.
     */
    public static Set<String> getDeclaredMethodNames(Class<?> clazz) {
        Set<String> methodNames = new HashSet<>();
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            methodNames.add(method.getName());
        }
        return methodNames;
    }
}
