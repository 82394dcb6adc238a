package unnamed;

/**
 * The current user's conversations as the session reaches them.
 */
public interface TicketDelegate {
    RequestBody createRequestBody(boolean withDraft, Long issueId);

    Issue getLatest();

    Issue getFirst();

    TicketSettings getSettings();

    int getCount();

    MatchResult<Integer, Boolean> loadResult();
}
