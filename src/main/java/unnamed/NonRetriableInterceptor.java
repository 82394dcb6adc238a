/*
 * Throws a NON_RETRIABLE ApiException when the next interceptor's response code is in
 * REPORTABLE_CODES; other responses pass through.
 */
package unnamed;

public class NonRetriableInterceptor implements Interceptor {
    private final Interceptor next;

    public NonRetriableInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = this.next.execute(session);
        int statusCode = response.statusCode;
        if (isNonRetriable(statusCode)) {
            ApiException error = ApiException.wrapWithType(null, ApiErrorCode.NON_RETRIABLE);
            // The real code is kept on the error, whereas AuthErrorInterceptor replaces it.
            error.statusCode = statusCode;
            throw error;
        }
        return response;
    }

    private boolean isNonRetriable(int code) {
        return HttpCodes.REPORTABLE_CODES.contains(code);
    }
}
