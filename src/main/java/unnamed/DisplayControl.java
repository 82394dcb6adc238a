package unnamed;

/**
 * Stand-in: the display mode a script sets is not in the project, so setMode does nothing.
 */
public class DisplayControl {
    public static void setMode(int mode) {
    }
}
