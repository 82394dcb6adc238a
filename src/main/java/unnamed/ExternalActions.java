package unnamed;

/**
 * Stand-in: the operating-system action a script asks for by name is not in the project, so
 * perform does nothing.
 */
public class ExternalActions {
    /**
     * The action name is ignored, and a call has no effect.
     */
    public static void perform(String action) {
    }
}
