/*
 * One link of a chain: each implementation here calls the next link and inspects or replaces its
 * response.
 */
package unnamed;

public interface Interceptor {
    ApiResponse execute(RequestSession session);
}
