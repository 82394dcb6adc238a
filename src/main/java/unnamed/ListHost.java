package unnamed;

/**
 * The screen that hosts a conversation list.
 */
public interface ListHost {
    /**
     * The host gets the list the item came from together with the issue id.
     */
    void openItem(MessageListBase list, String issueId);

    void refresh();

    boolean isReady();

    /**
     * Implemented by the lists a host shows.
     */
    interface Callback {
    }
}
