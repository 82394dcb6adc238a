/*
 * Names the two conversation actions passed to ActionHandler and ActionListener.
 */
package unnamed;

public enum ConversationAction {
    START_NEW_CONVERSATION,
    SCREENSHOT_ATTACHMENT
}
