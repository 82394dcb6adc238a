/*
 * Matches every 2xx code except ACCEPTED, which the base class rejects, and any code in
 * REPORTABLE_CODES.
 */
package unnamed;

public class DefaultStatusMatcher extends BaseStatusMatcher {
    @Override
    boolean matchesCode(int code) {
        return code >= 200 && code < 300 ? true : HttpCodes.REPORTABLE_CODES.contains(Integer.valueOf(code));
    }
}
