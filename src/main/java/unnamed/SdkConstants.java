/*
 * Holds shared level numbers and a flag whose starting value comes from SdkDefaults.defaultFlag.
 */
package unnamed;

public class SdkConstants {

    /**
     * Copied once when this class initializes; later changes to SdkDefaults.defaultFlag do not
     * reach it.
     */
    public static int flag = SdkDefaults.defaultFlag;

    public static final boolean enabled = true;
    public static int levelOne = 1;
    public static final int levelTwo = 2;
    public static int levelThree = 3;
    public static int levelFour    = 4;
    public static int levelFive  = 5;
}
