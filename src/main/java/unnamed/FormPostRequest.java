/*
 * Builds a form-encoded POST to getUrl with a 5000 timeout. The session headers, without null
 * entries, are merged with the constructor params and URL-encoded as key=value pairs joined by &.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormPostRequest extends PostRequest {
    private Map<String, String> params;

    public FormPostRequest(String url, CoreManager manager, ServiceProvider config, Map<String, String> params) {
        super(url, manager, config);
        this.params = params;
    }

    @Override
    HttpRequest2 buildRequest(RequestSession session) {
        return new PostRequest2(
                getUrl(),
                encodeForm(AuthParams2.copyNonNullEntries(session.headers)),
                getHeaders(session.getSessionId(), session),
                5000);
    }

    @Override
    protected String encodeForm(Map<String, String> form) {
        // The constructor params are added last, so they overwrite session values with the same
        // key. The passed map is changed in place.
        form.putAll(params);
        // Null values are dropped after the merge, because URLEncoder.encode cannot encode a null.
        Map<String, String> filtered = AuthParams2.copyNonNullEntries(form);
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : filtered.entrySet()) {
            try {
                // Key and value are both encoded in UTF-8, so the key "a b" with the value "1&2"
                // becomes a+b=1%262.
                pairs.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "="
                        + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                throw ApiException.wrapWithType(e, ApiErrorCode.UNSUPPORTED_ENCODING_EXCEPTION);
            }
        }
        return StringUtils.join("&", pairs);
    }
}
