/*
 * Tests an HTTP status code against a condition; CacheInterceptor uses one to decide when to drop
 * its stored entry.
 */
package unnamed;

public interface StatusMatcher {
    boolean matches(int code);
}
