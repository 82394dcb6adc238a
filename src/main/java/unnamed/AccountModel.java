package unnamed;

/**
 * An account. Holds the server's text it was made from.
 */
public class AccountModel {
    public final String data;

    /**
     * Keeps the text as given; null is not rejected.
     */
    public AccountModel(String data) {
        this.data = data;
    }
}
