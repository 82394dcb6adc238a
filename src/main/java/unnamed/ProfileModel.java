package unnamed;

/**
 * A profile. Holds the server's text it was made from.
 */
public class ProfileModel {
    public final String data;

    public ProfileModel(String data) {
        this.data = data;
    }
}
