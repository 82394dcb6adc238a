package unnamed;

/**
 * Contract for the smart-intent picker view: shows intents and states, and holds the input text.
 */
public interface ItemView {
    void showIntents(Action action);
    void onDismissed(boolean animate);
    void showState(Form state);

    void updateSendState(boolean showSend, boolean isEnabled);

    String getInputText();

    void setInputText(String text);

    void hideError();

    void showError();

    boolean isBackAllowed();
}
