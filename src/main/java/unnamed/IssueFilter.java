package unnamed;

/**
 * A filter for fetching issues.
 */
public interface IssueFilter {
}
