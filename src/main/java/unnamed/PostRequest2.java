/*
 * POST request that carries a string body in addition to the URL, params and timeout held by
 * HttpRequest2.
 */
package unnamed;

import java.util.List;

public class PostRequest2 extends HttpRequest2 {

    public final String body;

    public PostRequest2(String url, String body, List<NameValuePair> params, int timeoutMillis) {
        super(HttpMethod.POST, url, params, timeoutMillis);
        this.body = body;
    }
}
