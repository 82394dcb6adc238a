/*
 * Holds what a new-conversation screen needs from the SDK, all fixed at construction: the service
 * provider, the core manager, the conversations delegate, the draft request body, the view, and
 * two flags.
 */
package unnamed;

/**
 * A new-conversation screen's link to the SDK, holding the draft it edits.
 */
public class TicketSession {
    private final ServiceProvider config;
    private final CoreManager core;
    private final TicketDelegate delegate;
    private final RequestBody draft;
    private final TicketView view;
    private final boolean withDraft;
    private final boolean searchEnabled;

    public TicketSession(ServiceProvider config, CoreManager core, TicketDelegate delegate, RequestBody draft,
                         TicketView view, boolean withDraft, boolean searchEnabled) {
        this.config = config;
        this.core = core;
        this.delegate = delegate;
        this.draft = draft;
        this.view = view;
        this.withDraft = withDraft;
        this.searchEnabled = searchEnabled;
    }
}
