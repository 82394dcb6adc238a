package unnamed;

/**
 * Trace hook of the script VM: when enabled, every executed opcode is printed.
 */
public class Debugger {
    public static boolean enabled = false;

    /** Something whose execution can be traced. */
    public interface Traceable {
    }

    public static void trace(Traceable source, String owner, String func, int pc, int opcode) {
        // Prints on every call; enabled is not checked here. Output reads "owner.func @pc op
        // opcode".
        System.out.println(owner + "." + func + " @" + pc + " op " + opcode);
    }
}
