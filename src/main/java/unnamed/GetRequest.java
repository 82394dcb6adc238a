/*
 * Builds a GET with a 5000 timeout. Its query string comes from the session headers, with null
 * entries removed, merged through buildParams for GET.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GetRequest extends BaseGetRequest {
    public GetRequest(String url, CoreManager manager, ServiceProvider config) {
        super(url, manager, config);
    }

    @Override
    HttpRequest2 buildRequest(RequestSession session) {
        // A ? is always appended before the query, whatever the query contains.
        String url = getUrl() + "?" + buildQuery(AuthParams2.copyNonNullEntries(session.headers));
        return new GetRequest2(url, getHeaders(session.getSessionId(), session), 5000);
    }

    private String buildQuery(Map<String, String> params) {
        Map<String, String> merged = buildParams(HttpMethod.GET, params);
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> entry : merged.entrySet()) {
            try {
                // Only values are URL-encoded, unlike in FormPostRequest, so the value "x y"
                // becomes x+y while keys go into the URL raw.
                pairs.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw ApiException.wrapWithType(e, ApiErrorCode.UNSUPPORTED_ENCODING_EXCEPTION);
            }
        }
        return StringUtils.join("&", pairs);
    }
}
