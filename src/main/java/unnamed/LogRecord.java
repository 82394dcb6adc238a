/*
 * Mutable, package-private log entry: timestamp, level, tag, message, thread name and attached
 * details.
 */
package unnamed;

class LogRecord {
    long timestamp;
    String level;
    String tag;
    String message;
    String threadName;
    LogDetail[] details;

    LogRecord() {
    }
}
