/* Stand-in for the ad SDK (not rebuilt here): its trace marker, which records nothing here. */
package unnamed;

public class Trace {
    public static void mark() {
    }
}
