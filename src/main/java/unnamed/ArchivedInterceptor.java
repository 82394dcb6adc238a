/*
 * Runs the next interceptor and turns a 410 response into a thrown CONVERSATION_ARCHIVED
 * ApiException; any other response is returned unchanged.
 */
package unnamed;

public class ArchivedInterceptor implements Interceptor {
    private final Interceptor next;

    public ArchivedInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = next.execute(session);
        if (response.statusCode == 410) {
            throw ApiException.wrapWithType(null, ApiErrorCode.CONVERSATION_ARCHIVED);
        } else {
            return response;
        }
    }
}
