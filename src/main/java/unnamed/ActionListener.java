/*
 * Callback contract notified when a conversation action is chosen, or when closed.
 */
package unnamed;

public interface ActionListener {
    void onActionSelected(ConversationAction conversationAction);

    void onClosed();
}
