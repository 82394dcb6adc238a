/*
 * Lists two auth-token failure kinds, and each constant stores a private integer code.
 */
package unnamed;

public enum AuthTokenError {
    AUTH_TOKEN_NOT_PROVIDED(0),
    INVALID_AUTH_TOKEN(1);

    private int code;

    AuthTokenError(int c) {
        code = c;
    }
}
