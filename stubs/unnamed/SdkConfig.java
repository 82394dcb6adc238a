/*
 * Stand-in for the sign-in SDK's configuration (Facebook's FacebookSdk), which is a sign-in
 * service and not rebuilt: it only keeps the application id and context it is initialised with.
 */
package unnamed;

import android.content.Context;

public class SdkConfig {

    private static final String SDK_VERSION = "0.0.0";
    private static final long ON_PROGRESS_THRESHOLD = 8192;
    private static String applicationId;
    private static Context applicationContext;

    public static void initialize(Context context, String appId) {
        applicationContext = context.getApplicationContext();
        applicationId = appId;
    }

    /**
     * Before initialize this gives null; FacebookSdk throws instead.
     */
    public static String getApplicationId() {
        return applicationId;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static long getOnProgressThreshold() {
        return ON_PROGRESS_THRESHOLD;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
