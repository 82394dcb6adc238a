/*
 * Makes every StatusMatcher return false for ACCEPTED and pass all other codes to the subclass's
 * matchesCode.
 */
package unnamed;

public abstract class BaseStatusMatcher implements StatusMatcher {
    @Override
    public final boolean matches(int code) {
        return code == HttpCodes.ACCEPTED.intValue() ? false : matchesCode(code);
    }

    abstract boolean matchesCode(int code);
}
