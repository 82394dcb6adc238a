/*
 * Turns an HttpRequest2 into the ApiResponse received for it.
 */
package unnamed;

public interface RequestFactory {
    ApiResponse createRequest(HttpRequest2 request);
}
