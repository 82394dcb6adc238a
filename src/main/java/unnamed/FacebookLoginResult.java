package unnamed;

import com.facebook.AccessToken;

/**
 * Stand-in for the Facebook SDK's LoginResult: the token a Facebook login returns.
 */
public class FacebookLoginResult {
    private final AccessToken accessToken;

    public FacebookLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the token passed to the constructor, unchanged.
     */
    public AccessToken getAccessToken() {
        return accessToken;
    }
}
