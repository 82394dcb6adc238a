package unnamed;

/**
 * Rejects any non-2xx response by throwing an error that carries the status.
 */
public class StatusCodeInterceptor implements Interceptor {
    private final Interceptor next;

    public StatusCodeInterceptor(Interceptor next) {
        this.next = next;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        ApiResponse response = this.next.execute(session);
        int statusCode = response.statusCode;
        if (statusCode < 200 || statusCode >= 300) {
            ApiErrorCode errorCode = ApiErrorCode.UNHANDLED_STATUS_CODE;
            errorCode.statusCode = response.statusCode;
            throw ApiException.wrapWithType(null, errorCode);
        }
        return response;
    }
}
