package unnamed;

/**
 * Cached issues.
 */
public interface IssueCache {
}
