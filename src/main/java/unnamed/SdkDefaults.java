/*
 * Mutable defaults; defaultFlag seeds SdkConstants.flag when that class initializes.
 */
package unnamed;

public class SdkDefaults {
    public static int defaultLevel   = 1;

    public static int defaultFlag = 2;
}
