/*
 * Passes two strings and an access token straight to the EventLoggerFactory constructor.
 */
package unnamed;

import com.facebook.AccessToken;

class TokenRequest extends EventLoggerFactory {
    TokenRequest(String str, String str2, AccessToken accessToken) {
        super(str, str2, accessToken);
    }
}
