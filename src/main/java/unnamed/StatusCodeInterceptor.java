/*
 * Passes only 2xx responses from the next interceptor. Any other code is thrown as
 * UNHANDLED_STATUS_CODE, with the code kept on the error.
 */
package unnamed;

public class StatusCodeInterceptor implements Interceptor {
    private final Interceptor next;

    public StatusCodeInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = this.next.execute(session);
        int statusCode = response.statusCode;
        // So 199 and 300 both throw, while 200 and 299 pass.
        if (statusCode < 200 || statusCode >= 300) {
            ApiException error = ApiException.wrapWithType(null, ApiErrorCode.UNHANDLED_STATUS_CODE);
            error.statusCode = response.statusCode;
            throw error;
        }
        return response;
    }
}
