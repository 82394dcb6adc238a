package unnamed;

/**
 * TextHolder with method that can reset the state to empty, also notifies listeners
 */
public class ResettableTextHolder extends TextHolder {
    /**
     * Always notifies, even if the text is already empty.
     */
    public void resetText() {
        text = "";
        dispatch(this);
    }

    public void setText(String text) {
        // A null argument is ignored and keeps the previous text.
        if (text != null && !text.equals(this.text)) {
            this.text = text;
            dispatch(this);
        }
    }
}
