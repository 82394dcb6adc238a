/*
 * Notifier holding text that starts as empty; publish dispatches the holder itself.
 */
package unnamed;

public class TextHolder extends ChangeNotifier {
    protected String text;

    protected TextHolder() {
        this.text = "";
    }

    public String getText() {
        return text;
    }

    @Override
    protected void publish() {
        dispatch(this);
    }
}
