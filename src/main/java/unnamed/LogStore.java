package unnamed;

/**
 * Store of the SDK's log lines.
 */
public class LogStore {
}
