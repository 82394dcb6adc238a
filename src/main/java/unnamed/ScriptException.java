package unnamed;

/**
 * Unchecked error raised while a script runs (a bad call, a resource that does not load).
 */
public class ScriptException extends GameException {
    public ScriptException(String message) {
        super(message);
    }
}
