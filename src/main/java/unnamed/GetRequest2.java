/*
 * Request fixed to GET, carrying only a URL, params and a timeout.
 */
package unnamed;

import java.util.List;

public class GetRequest2 extends HttpRequest2 {
    public GetRequest2(String url, List<NameValuePair> params, int timeoutMillis) {
        super(HttpMethod.GET, url, params, timeoutMillis);
    }
}
