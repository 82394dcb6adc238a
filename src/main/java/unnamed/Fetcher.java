/*
 * Contract for fetching data for an AccountRecord under a visibility scope, reporting to a
 * callback and handing values to a ValueSink.
 */
package unnamed;

public interface Fetcher {

    void fetch(AccountRecord record, VisibilityScope scope, FetchCallback callback, ValueSink sink);

    public static enum VisibilityScope {
        INTERNAL_ONLY,
        EXTERNAL_ONLY,
        EXTERNAL_OR_INTERNAL;
    }
}
