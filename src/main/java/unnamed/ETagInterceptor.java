/*
 * Sends the stored ETag for key as an If-None-Match header, runs the next interceptor, and saves
 * any ETag from a 2xx response under the same key. Each successful call therefore supplies the
 * validator for the next call.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ETagInterceptor implements Interceptor {
    private final Interceptor next;
    private final PreferenceStore cache;
    private final String key;

    public ETagInterceptor(Interceptor next, ServiceProvider config, String key) {
        this.next = next;
        this.cache = config.getDownloadQueue();
        this.key = key;
    }

    @Override
    public ApiResponse execute(RequestSession session) {
        String etag = cache.getPref(key);
        // With no stored tag, the request goes out without a conditional header.
        if (etag != null) {
            Map<String, String> extraHeaders = session.getExtraHeaders();
            // Creates a header map when the session has none, so the put below never hits null.
            if (extraHeaders == null) {
                extraHeaders = new HashMap<>();
            }
            extraHeaders.put("If-None-Match", etag);
            session.setExtraHeaders(extraHeaders);
        }
        ApiResponse response = next.execute(session);
        int statusCode = response.statusCode;
        // Non-2xx responses, such as a 304, leave the stored tag unchanged.
        if (statusCode >= 200 && statusCode < 300) {
            // Name match ignores case, so a header named "etag" is also found.
            String newEtag = findHeader(response.fields, "ETag");
            if (newEtag != null) {
                cache.putPref(key, newEtag);
            }
        }
        return response;
    }

    /**
     * Returns the value of the first matching header, or null if none matches. Entries with a null
     * name are skipped.
     */
    private String findHeader(List<NameValuePair> headers, String name) {
        for (NameValuePair header : headers) {
            if (header.name != null && header.name.equalsIgnoreCase(name)) {
                return header.value;
            }
        }
        return null;
    }
}
