/*
 * Base class for the GET, POST, PUT and multipart request types. All fields are final, and the
 * params list is stored as given, without being copied.
 */
package unnamed;

import java.util.List;

/**
 * Immutable representation of an HTTP request.
 */
public class HttpRequest2 {

    public final HttpMethod method;
    public final String url;
    public final List<NameValuePair> params;
    public final int timeout;

    public HttpRequest2(HttpMethod method, String url, List<NameValuePair> params, int timeout) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.timeout = timeout;
    }
}
