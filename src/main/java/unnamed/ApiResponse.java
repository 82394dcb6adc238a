package unnamed;

import java.util.List;

/**
 * Status code, body and fields received for an {@link HttpRequest2}.
 */
public class ApiResponse {

    public final int statusCode;
    public final String body;
    public final List<NameValuePair> fields;

    public ApiResponse(int statusCode, String body, List<NameValuePair> fields) {
        this.statusCode = statusCode;
        this.body = body;
        this.fields = fields;
    }
}
