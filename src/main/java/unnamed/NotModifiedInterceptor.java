/*
 * Turns a NOT_MODIFIED response from the next interceptor into a thrown CONTENT_UNCHANGED
 * ApiException, so callers see unchanged content as an error rather than as a response.
 */
package unnamed;

public class NotModifiedInterceptor implements Interceptor {
    private final Interceptor next;

    public NotModifiedInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = next.execute(session);
        if (response.statusCode == HttpCodes.NOT_MODIFIED.intValue()) {
            throw ApiException.wrapWithType(null, ApiErrorCode.CONTENT_UNCHANGED);
        } else {
            return response;
        }
    }
}
