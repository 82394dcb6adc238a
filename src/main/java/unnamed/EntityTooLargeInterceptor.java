/*
 * Shrinks and resends requests rejected with 413. execute allows one retry, so a first 413
 * triggers a resend and a second 413 throws ENTITY_TOO_LARGE_RETRIES_EXHAUSTED. Any other status
 * is returned from whichever attempt produced it.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EntityTooLargeInterceptor implements Interceptor {
    private final Interceptor next;
    private final DataSerializer transformer;

    public EntityTooLargeInterceptor(Interceptor next, ServiceProvider config) {
        this.next = next;
        this.transformer = config.getDataSerializer();
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        return executeWithRetries(session, 1);
    }

    // On 413, resends the request with the custom fields stripped, as long as retries remain
    private ApiResponse executeWithRetries(RequestSession session, int retries) {
        ApiResponse response = next.execute(session);
        if (response.statusCode == 413) {
            if (retries > 0) {
                // Copies the headers so the original session's map stays unchanged.
                Map<String, String> params = new HashMap<>(session.headers);
                transformMeta(params);
                // Trace with retries = 1: the first 413 recurses with 0, and a 413 at that level
                // throws instead of recursing.
                response = executeWithRetries(new RequestSession(params), retries - 1);
            } else {
                throw ApiException.wrapWithType(null, ApiErrorCode.ENTITY_TOO_LARGE_RETRIES_EXHAUSTED);
            }
        }
        return response;
    }

    private void transformMeta(Map<String, String> params) {
        // meta is null when absent and is passed to joinStrings as is. custom_fields is removed
        // whether or not it was present.
        String meta = params.get("meta");
        params.put("meta", transformer.joinStrings(meta, "custom_meta"));
        params.remove("custom_fields");
    }
}
