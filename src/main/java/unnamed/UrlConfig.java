/*
 * Holds the SDK's endpoint URLs, file names and display settings as static fields, filled from the
 * app's string resources looked up by name at runtime. loadUrls must run, with an Activity, before
 * any other code reads these fields; until then the resource-backed ones are null. Each lookup
 * goes through getResourceString, and list-valued entries are stored as comma-separated strings
 * and split into arrays.
 */
package unnamed;

import android.app.Activity;

public class UrlConfig {
    public static String[] createRoleLogUrls;
    public static String[] rechargeLogUrls;
    public static String[] levelUpLogUrls;
    public static String[] caUrls;
    public static String[] payTokenUrls;
    public static String[] payUrls;
    public static String realNameGameId;
    public static String realNameUrl;
    public static String listenCrashUrl;
    public static String[] commonLogUrls;
    public static String[] activeLogUrls;
    public static String[] regLoginLogUrls;
    public static String[] loginLogUrls;
    public static String[] emailCodeUrls;
    public static String[] emailResetUrls;
    public static String dataDir;
    public static String accountFile;
    public static String payBgAlpha;
    public static String userCenterUrl;
    public static String unusedTextB = "None";
    public static String kindFour = "None";
    public static String wxH5PayUrl;
    public static String payReferer;
    public static String appTitle;
    public static String webRealNameUrl;
    public static int kindOne = 1;
    public static final int kindTwo = 2;
    public static final boolean enabled = true;
    public static int kindThree = 3;
    public static int kindFour2 = 4;
    public static int kindFive = 5;
    public static int platform = SdkDefaults.defaultLevel;

    /**
     * Every call re-reads all entries and replaces each field, so a later call overwrites earlier
     * values.
     */
    public static void loadUrls(final Activity activity) {
        // A resource such as "a,b" becomes the array ["a","b"]; a value without commas gives a
        // one-element array, and String.split drops trailing empty pieces, so "a,b," also gives
        // two elements.
        caUrls = getResourceString(activity, "URL_CA", "string").split(",");
        payTokenUrls = getResourceString(activity, "URL_PayToken", "string").split(",");
        payUrls = getResourceString(activity, "URL_Pay", "string").split(",");
        // These entries are kept as single strings and are not split, so commas inside them stay
        // part of the value.
        realNameUrl = getResourceString(activity, "URL_Realname", "string");
        realNameGameId = getResourceString(activity, "URL_Realname_gameId", "string");
        listenCrashUrl = getResourceString(activity, "URL_listenCrash", "string");
        commonLogUrls = getResourceString(activity, "URL_log_common", "string").split(",");
        activeLogUrls = getResourceString(activity, "URL_log_active", "string").split(",");
        regLoginLogUrls = getResourceString(activity, "URL_log_reglogin", "string").split(",");
        loginLogUrls = getResourceString(activity, "URL_log_login", "string").split(",");
        createRoleLogUrls = getResourceString(activity, "URL_log_create_role", "string").split(",");
        levelUpLogUrls = getResourceString(activity, "URL_log_levelup", "string").split(",");
        rechargeLogUrls = getResourceString(activity, "URL_log_recharge", "string").split(",");
        emailCodeUrls = getResourceString(activity, "URL_getEmailCode", "string").split(",");
        emailResetUrls = getResourceString(activity, "URL_emailResetPwd", "string").split(",");
        dataDir = getResourceString(activity, "DIR_data", "string");
        accountFile = getResourceString(activity, "FILE_data_acc", "string");
        userCenterUrl = getResourceString(activity, "URL_userCenter", "string");
        payBgAlpha = getResourceString(activity, "pay_bg_alpha", "string");
        wxH5PayUrl = getResourceString(activity, "URL_Pay_wxh5", "string");
        payReferer = getResourceString(activity, "URL_Pay_wxh5_Referer", "string");
        // The Chinese app name is wrapped in title brackets; for a name X the result is 《X》.
        appTitle = "《" + getResourceString(activity, "app_name_cn", "string") + "》";
        webRealNameUrl = getResourceString(activity, "URL_web_realName", "string");
    }

    public static String getResourceString(Activity activity, String name, String defType) {
        // getIdentifier resolves the name in the app's own package and returns 0 when no such
        // resource exists, in which case getString throws Resources.NotFoundException.
        int n = activity.getResources().getIdentifier(name, defType, activity.getPackageName());
        return activity.getString(n);
    }
}
