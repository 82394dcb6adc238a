package unnamed;

/**
 * Turns a 401 with a recognized plain-text body into a typed auth error; any other 401 passes
 * through unchanged.
 */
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
            // Body text is compared case-insensitively and must match exactly.
            if ("missing user auth token".equalsIgnoreCase(response.body)) {
                ApiErrorCode errorCode = ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED;
                // Sets the status on the shared enum constant, so the value remains for every
                // later user of that constant.
                errorCode.statusCode = HttpCodes.UNAVAILABLE_FOR_NO_REASON;
                throw ApiException.wrapWithType(null, errorCode);
            } else if ("invalid user auth token".equalsIgnoreCase(response.body)) {
                ApiErrorCode errorCode = ApiErrorCode.INVALID_AUTH_TOKEN;
                errorCode.statusCode = HttpCodes.UNAVAILABLE_BY_POLICY;
                throw ApiException.wrapWithType(null, errorCode);
            }
        }
        return response;
    }
}
