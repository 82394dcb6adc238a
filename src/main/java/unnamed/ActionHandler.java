/*
 * Callback contract receiving a conversation action together with an enabled flag.
 */
package unnamed;

public interface ActionHandler {
    void handleAction(ConversationAction conversationAction, boolean enabled);
}
