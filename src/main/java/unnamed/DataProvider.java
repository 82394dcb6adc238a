package unnamed;

/**
 * Supplies the current user's name and suggestions for a profile form.
 */
public interface DataProvider {
    String getCurrentName();

    /**
     * The suggestions come back as one String, not as a list.
     */
    String getSuggestions();
}
