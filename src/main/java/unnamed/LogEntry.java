package unnamed;

/**
 * A stored log line as returned by LogSink.getEntries.
 */
public class LogEntry {
}
