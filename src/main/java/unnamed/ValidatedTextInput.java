/*
 * Text input whose error is cleared when its text changes.
 */
package unnamed;

public class ValidatedTextInput extends ValidatedInput {
    public ValidatedTextInput(boolean required) {
        super(required);
    }

    public void setError(ValidationError error) {
        this.error = error;
        dispatch(this);
    }

    /**
     * Compares the trimmed stored text with the raw argument. Listeners are notified only through
     * setError, when an error was set.
     */
    public void setText(String text) {
        if (!getText().equals(text)) {
            this.text = text;

            if (null != getError()) {
                setError(null);
            }
        }
    }
}
