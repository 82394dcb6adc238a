/*
 * Runs the next interceptor and turns a 401 whose body reports a missing or invalid user auth
 * token into a thrown ApiException; other responses pass through.
 */
package unnamed;

public class AuthErrorInterceptor implements Interceptor {
    private final Interceptor next;

    public AuthErrorInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = next.execute(session);
        if (response.statusCode == HttpCodes.UNAUTHORIZED.intValue()
                && !StringUtils.isBlank(response.body)) {
            // The body match ignores case. A 401 with a blank body, or with any other text, is
            // returned rather than thrown.
            if ("missing user auth token".equalsIgnoreCase(response.body)) {
                ApiException error = ApiException.wrapWithType(null, ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED);
                // The error carries an internal code in place of 401. BackoffManager's status
                // filter rejects this code and the one set below.
                error.statusCode = HttpCodes.UNAVAILABLE_FOR_NO_REASON;
                throw error;
            } else if ("invalid user auth token".equalsIgnoreCase(response.body)) {
                ApiException error = ApiException.wrapWithType(null, ApiErrorCode.INVALID_AUTH_TOKEN);
                error.statusCode = HttpCodes.UNAVAILABLE_BY_POLICY;
                throw error;
            }
        }
        return response;
    }
}
