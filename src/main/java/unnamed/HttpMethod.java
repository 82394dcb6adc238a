/*
 * HTTP verbs that HttpRequest2 and its subclasses store as their method.
 */
package unnamed;

public enum HttpMethod {
    POST,
    GET,
    PUT
}
