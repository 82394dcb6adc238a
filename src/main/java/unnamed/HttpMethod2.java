/*
 * Names the GET, POST and DELETE request methods.
 */
package unnamed;

public enum HttpMethod2
{
    GET, POST, DELETE
}
