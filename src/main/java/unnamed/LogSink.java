/*
 * Contract for a logging backend with four level methods, each taking a tag, summary, throwables
 * and details. It also has settings for enabling, the level threshold, and entry count and age
 * limits, plus flush and entry retrieval.
 */
package unnamed;

import java.util.List;

public interface LogSink {

    void debug(String tag, String summary, Throwable[] errors, LogDetail... details);

    void info(String tag, String summary, Throwable[] errors, LogDetail... details);

    void warn(String tag, String summary, Throwable[] errors, LogDetail... details);

    void error(String tag, String summary, Throwable[] errors, LogDetail... details);

    void flush();

    void setEnabled(boolean active, boolean captureMetadata);

    void setLevel(int threshold);

    void setMaxEntries(int count);

    void setMaxAge(long millis);

    List<LogEntry> getEntries();
}
