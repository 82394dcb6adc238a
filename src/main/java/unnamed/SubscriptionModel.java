package unnamed;

/**
 * A subscription. Holds the server's text it was made from.
 */
public class SubscriptionModel {
    public final String data;

    public SubscriptionModel(String data) {
        this.data = data;
    }
}
