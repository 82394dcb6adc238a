/*
 * Drives a contact-form screen made of views handed in by the caller: it turns validation results
 * into TextInputLayout error messages, fills the description, name and email fields, and shows or
 * hides the progress bar and a screenshot preview card. As a ChatCallback it forwards incoming
 * events to the ContactFormListener, shows a toast on refresh and passes FilterOption messages to
 * MessageDisplay. Requests to enable or disable screenshot attachment and new conversations go out
 * as ConversationAction values to the optional ActionHandler. It keeps no state beyond the
 * references given to its constructor.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ContactFormViewImpl implements ChatCallback {

    /**
     * Resolves string and drawable resources and builds the toast in onRefresh.
     */
    private final Context context;

    private final TextInputLayout descriptionLayout;
    private final TextInputEditText descriptionInput;
    private final TextInputLayout usernameLayout;
    private final TextInputEditText usernameInput;
    private final TextInputLayout emailLayout;
    private final TextInputEditText emailInput;
    private final ProgressBar progressBar;
    private final ImageView screenshotImage;
    private final TextView screenshotTitle;
    private final TextView screenshotDate;
    private final CardView screenshotCard;
    private final ImageButton removeScreenshotButton;
    private final View attachmentContainer;
    /**
     * Receives the forwarded ChatCallback events; it is used without a null check, so it must be
     * non-null.
     */
    private final ContactFormListener contactFormListener;
    /**
     * Optional receiver for ConversationAction toggles; when it is null, notifyAction drops them.
     */
    private final ActionHandler attachmentListener;

    /**
     * No views are looked up here; every widget comes from the caller and is kept as given.
     */
    public ContactFormViewImpl(Context context, TextInputLayout descriptionLayout, TextInputEditText descriptionInput, TextInputLayout usernameLayout, TextInputEditText usernameInput, TextInputLayout emailLayout, TextInputEditText emailInput, ProgressBar progressBar, ImageView screenshotImage, TextView screenshotTitle, TextView screenshotDate, CardView screenshotCard, ImageButton removeScreenshotButton, View attachmentContainer, ContactFormListener contactFormListener, ActionHandler attachmentListener) {
        this.context = context;
        this.descriptionLayout = descriptionLayout;
        this.descriptionInput = descriptionInput;
        this.usernameLayout = usernameLayout;
        this.usernameInput = usernameInput;
        this.emailLayout = emailLayout;
        this.emailInput = emailInput;
        this.progressBar = progressBar;
        this.screenshotImage = screenshotImage;
        this.screenshotTitle = screenshotTitle;
        this.screenshotDate = screenshotDate;
        this.screenshotCard = screenshotCard;
        this.removeScreenshotButton = removeScreenshotButton;
        this.attachmentContainer = attachmentContainer;
        this.contactFormListener = contactFormListener;
        this.attachmentListener = attachmentListener;
    }

    /**
     * getText returns a possibly styled CharSequence; toString drops any spans, so the result is a
     * plain String.
     */
    private String getString(int id) {
        return context.getText(id).toString();
    }

    public void showDescriptionEmptyError() {
        setLayoutError(descriptionLayout, getString(R.string.hs__conversation_detail_error));
    }

    public void showDescriptionLengthError() {
        setLayoutError(descriptionLayout, getString(R.string.hs__description_invalid_length_error));
    }

    public void showDescriptionSpecialCharsError() {
        setLayoutError(descriptionLayout, getString(R.string.hs__invalid_description_error));
    }

    public void clearDescriptionError() {
        setLayoutError(descriptionLayout, null);
    }

    public void showUsernameEmptyError() {
        setLayoutError(usernameLayout, getString(R.string.hs__username_blank_error));
    }

    public void showUsernameSpecialCharsError() {
        setLayoutError(usernameLayout, getString(R.string.hs__username_blank_error));
    }

    public void clearUsernameError() {
        setLayoutError(usernameLayout, null);
    }

    public void showInvalidEmailError() {
        setLayoutError(emailLayout, getString(R.string.hs__invalid_email_error));
    }

    public void showEmailEmptyError() {
        setLayoutError(emailLayout, getString(R.string.hs__invalid_email_error));
    }

    public void clearEmailError() {
        setLayoutError(emailLayout, null);
    }

    public void setScreenshotEnabled(boolean enable) {
        notifyAction(ConversationAction.SCREENSHOT_ATTACHMENT, enable);
    }

    /**
     * Title, date and visibility are only set once the loader calls onComplete; until then the
     * card, image and remove button keep their current visibility. A null title shows as empty
     * text, and a non-null date is formatted by DateFormatter.
     */
    public void showScreenshotPreview(@NonNull String url, final String title, final Long date) {
        ImageLoader.getInstance().loadWithCallback(url, screenshotImage,
                context.getResources().getDrawable(R.drawable.hs__placeholder_image),
                new LoadCallback() {
                    @Override
                    public void onComplete() {
                        screenshotTitle.setText(title == null ? "" : title);
                        String dateString = date == null ? "" : DateFormatter.format(date);
                        screenshotDate.setText(dateString);
                        screenshotImage.setVisibility(View.VISIBLE);
                        removeScreenshotButton.setVisibility(View.VISIBLE);
                        screenshotCard.setVisibility(View.VISIBLE);
                    }
                });
    }

    public void hideScreenshotPreview() {
        screenshotCard.setVisibility(View.GONE);
        screenshotImage.setVisibility(View.GONE);
        removeScreenshotButton.setVisibility(View.GONE);
    }

    /**
     * A null notice or one with an empty label hides the preview. Otherwise the label is used as
     * the image URL, kind as the title and ownerId as the date, so a notice with a label but null
     * kind and ownerId shows a card with a blank title and date.
     */
    public void showAttachment(Notice notice) {
        if (notice == null || StringUtils.isEmpty(notice.label)) {
            hideScreenshotPreview();
        } else {
            showScreenshotPreview(notice.label, notice.kind, notice.ownerId);
        }
    }

    public void setAttachmentsVisible(boolean visible) {
        if (visible) {
            onStartNewConversationShown();
        } else {
            onStartNewConversationHidden();
        }
    }

    /**
     * Moving the selection to the text length puts the cursor after the last character: after
     * setting "abc" it sits at index 3, so typing continues at the end.
     */
    public void setDescriptionText(String description) {
        descriptionInput.setText(description);
        descriptionInput.setSelection(descriptionInput.getText().length());
    }

    public void setUsernameText(String username) {
        usernameInput.setText(username);
        usernameInput.setSelection(usernameInput.getText().length());
    }

    public void setEmailText(String email) {
        emailInput.setText(email);
        emailInput.setSelection(emailInput.getText().length());
    }

    /**
     * Only the input views change visibility; their TextInputLayout wrappers keep theirs.
     */
    public void showEmailFields() {
        usernameInput.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.VISIBLE);
    }

    public void hideEmailFields() {
        usernameInput.setVisibility(View.GONE);
        emailInput.setVisibility(View.GONE);
    }

    public void setEmailHint() {
        emailInput.setHint(getString(R.string.hs__email_required_hint));
    }

    public void setEmailFieldsVisible(boolean isVisible) {
        if (isVisible) {
            showEmailFields();
        } else {
            hideEmailFields();
        }
    }

    public void setStartNewConversationEnabled(boolean enable) {
        // Notify start new conversation
        notifyAction(ConversationAction.START_NEW_CONVERSATION, enable);
    }

    /**
     * Each known validation error picks its message, and any other value clears the error. Because
     * equals is called on the constant, a null error also clears. For example,
     * LESS_THAN_MINIMUM_LENGTH shows the length message, while INVALID_EMAIL falls through and
     * clears.
     */
    public void showDescriptionError(ValidatedInput.ValidationError error) {
        if (ValidatedInput.ValidationError.EMPTY.equals(error)) {
            showDescriptionEmptyError();
        } else if (ValidatedInput.ValidationError.ONLY_SPECIAL_CHARACTERS.equals(error)) {
            showDescriptionSpecialCharsError();
        } else if (ValidatedInput.ValidationError.LESS_THAN_MINIMUM_LENGTH.equals(error)) {
            showDescriptionLengthError();
        } else {
            clearDescriptionError();
        }
    }

    /**
     * Length is not checked for the username, so LESS_THAN_MINIMUM_LENGTH clears the error just
     * like a valid value.
     */
    public void showUsernameError(ValidatedInput.ValidationError error) {
        if (ValidatedInput.ValidationError.EMPTY.equals(error)) {
            showUsernameEmptyError();
        } else if (ValidatedInput.ValidationError.ONLY_SPECIAL_CHARACTERS.equals(error)) {
            showUsernameSpecialCharsError();
        } else {
            clearUsernameError();
        }
    }

    /**
     * The hint is applied after the error branch and independently of it, so a valid email with
     * isHintNeeded true still gets the required-email hint.
     */
    public void showEmailError(ValidatedInput.ValidationError error, boolean isHintNeeded) {
        if (ValidatedInput.ValidationError.INVALID_EMAIL.equals(error)) {
            showInvalidEmailError();
        } else if (ValidatedInput.ValidationError.EMPTY.equals(error)) {
            showEmailEmptyError();
        } else {
            clearEmailError();
        }
        if (isHintNeeded) {
            setEmailHint();
        }
    }

    /**
     * The timestamp is ignored; the call only reports that a screenshot was added.
     */
    @Override
    public void onTimeChanged(long timestampSec) {
        // Screenshort added
        contactFormListener.onScreenshotAdded();
    }

    @Override
    public void onDetach() {
        // Screenshot removed
        contactFormListener.onScreenshotRemoved();
    }

    @Override
    public void onStatusChanged(Notice notice) {
        contactFormListener.onAttachmentSelected(notice);
    }

    public void onStartNewConversationShown() {

    }

    public void onStartNewConversationHidden() {

    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows the conversation-started message as a short toast, centred vertically with zero
     * offsets.
     */
    @Override
    public void onRefresh() {
        Toast toast = ToastUtils2.makeToast(context, R.string.hs__conversation_started_message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * The raw list is handed on as the listener's Faq list; no element check happens here.
     */
    @Override
    public void onItemsChanged(ArrayList items) {
        contactFormListener.onFaqsSelected(items);
    }

    /**
     * The message is rendered into the attachment container view.
     */
    @Override
    public void onMessageReceived(FilterOption filterOption) {
        MessageDisplay.show(filterOption, attachmentContainer);
    }

    /**
     * A clear is reported to the listener as a description change.
     */
    @Override
    public void onClear() {
        contactFormListener.onDescriptionChanged();
    }

    /**
     * Error display is on only for non-empty text. Null or "" from the clear methods turns it off,
     * while a message such as the empty-description string turns it on before it is set.
     */
    private void setLayoutError(TextInputLayout layout, CharSequence error) {
        layout.setErrorEnabled(!TextUtils.isEmpty(error));
        layout.setError(error);
    }

    /**
     * Requests are dropped without notice when no handler was supplied.
     */
    private void notifyAction(ConversationAction action, boolean enable) {
        if (attachmentListener != null) {
            attachmentListener.handleAction(action, enable);
        }
    }
}
