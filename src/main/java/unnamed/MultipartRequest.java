/*
 * Request whose caller chooses the method and supplies form parts as a name-to-value map plus the
 * boundary string. URL, params and timeout are held by HttpRequest2.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public class MultipartRequest extends HttpRequest2 {

    public final Map<String, String> formParts;
    public final String boundary;

    public MultipartRequest(
            HttpMethod method,
            String url,
            Map<String, String> parts,
            String boundary,
            List<NameValuePair> params,
            int timeoutMillis) {
        super(method, url, params, timeoutMillis);
        this.formParts = parts;
        this.boundary = boundary;
    }
}
