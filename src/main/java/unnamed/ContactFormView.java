/*
 * View contract for a contact form on top of BaseView: attachment, title, description, text
 * replacement, error messages, loading state and the start-new-conversation UI.
 */
package unnamed;

import java.util.Map;

public interface ContactFormView extends BaseView {

    void showAttachment(Comment comment, boolean isEnabled);

    void setTitle(int resId);

    void setDescription(String description);

    void replaceText(CharSequence source, int start, int end, int count);

    void showErrorMessage(int strResId);

    void showLoading();

    void hideLoading();

    void setFieldErrors(Map<String, Boolean> errors);

    void showEmailError();

    void showStartNewConversationUi();

    void hideStartNewConversationUi();
}
