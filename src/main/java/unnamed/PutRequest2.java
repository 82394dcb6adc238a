/*
 * PUT request that carries a string body in addition to the URL, params and timeout held by
 * HttpRequest2.
 */
package unnamed;

import java.util.List;

public class PutRequest2 extends HttpRequest2 {
    public final String body;

    public PutRequest2(String url, String body, List<NameValuePair> params, int timeoutMillis) {
        super(HttpMethod.PUT, url, params, timeoutMillis);
        this.body = body;
    }
}
