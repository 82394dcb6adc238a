package unnamed;

/**
 * A user's details. Holds the server's text it was made from.
 */
public class UserInfoModel {
    public final String data;

    public UserInfoModel(String data) {
        this.data = data;
    }
}
