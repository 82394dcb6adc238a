/*
 * Describes a request by its timeout, headers, path, parameters built from an Issue, and body.
 */
package unnamed;

import java.util.Map;

public interface HttpRequest {
    int getTimeout();

    Issue getHeaders();

    String getPath();

    Map<String, String> buildParams(Issue issue);

    RequestBody getBody();
}
