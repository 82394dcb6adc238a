package unnamed;

/**
 * Stand-in: the device mode a script sets is not in the project, so setMode does nothing.
 */
public class DeviceControl {
    /**
     * Both arguments are ignored, and a call changes nothing.
     */
    public static void setMode(int mode, int value) {
    }
}
