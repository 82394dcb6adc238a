package unnamed;

/**
 * A state of the smart-intent picker.
 */
public class Form {
    /**
     * Both fields are final, so a new picker state needs a new Form or ListState.
     */
    public final String title;
    public final String hint;

    public Form(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }
}
