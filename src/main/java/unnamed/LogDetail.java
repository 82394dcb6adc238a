package unnamed;

/**
 * One extra detail attached to a log line.
 */
public class LogDetail {
}
