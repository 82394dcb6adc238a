/*
 * Static factories that build Filter<Issue> objects: one accepts cards a ConversationWriter query
 * matches, one accepts cards whose isClosed() is true, and one rejects cards the query contains.
 * Each returned filter keeps only the argument it was given.
 */
package unnamed;

public class CardFilters {

    public static Filter<Issue> fromQuery(final ConversationWriter query) {
        return new Filter<Issue>() {

            @Override
            public boolean accept(Issue card) {
                return query.matches(card);
            }
        };
    }

    public static Filter<Issue> isAvailable() {
        return new Filter<Issue>() {

            @Override
            public boolean accept(Issue card) {
                return card.isClosed();
            }
        };
    }

    public static Filter<Issue> excludingQuery(final ConversationWriter query) {
        return new Filter<Issue>() {

            @Override
            public boolean accept(Issue card) {
                return !query.contains(card);
            }
        };
    }
}
