package unnamed;

/**
 * A policy. Holds the server's text it was made from.
 */
public class PolicyModel {
    public final String data;

    public PolicyModel(String data) {
        this.data = data;
    }
}
