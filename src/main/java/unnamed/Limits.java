package unnamed;

/**
 * Supplies a fixed limit of 60 attempts.
 */
public class Limits {
    public static int getMaxAttempts() {
        return 60;
    }
}
