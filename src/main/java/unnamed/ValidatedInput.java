/*
 * Base input holding the raw text, whether it is required and the current validation error;
 * publish dispatches the holder itself.
 */
package unnamed;

import java.util.regex.Pattern;

public class ValidatedInput extends ChangeNotifier {
    public enum ValidationError {
        EMPTY,
        LESS_THAN_MINIMUM_LENGTH,
        ONLY_SPECIAL_CHARACTERS,
        INVALID_EMAIL
    }

    /**
     * Matches one or more characters outside letters, digits and underscore.
     */
    public static final Pattern specialCharsPattern = Pattern.compile("\\W+");

    private boolean required;
    protected String text;
    protected ValidationError error;

    protected ValidatedInput(boolean required) {
        this.required = required;
    }

    public ValidationError getError() {
        return error;
    }

    public String getText() {
        // Null text reads as empty, and other text is trimmed.
        return text == null ? "" : text.trim();
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    protected void publish() {
        dispatch(this);
    }
}
