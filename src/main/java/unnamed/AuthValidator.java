package unnamed;

import android.util.Patterns;

/**
 * Checks the identity a user logs in with: an identifier and an email, at least one of them given.
 */
public class AuthValidator {
    public static boolean isValidKey(String identifier) {
        // Blank is allowed; otherwise the trimmed identifier may have at most 750 characters.
        return StringUtils.isBlank(identifier) || identifier.trim().length() <= 750;
    }

    public static boolean isValidToken(String email) {
        return StringUtils.isBlank(email) || Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public static boolean isValid(AuthParams params) {
        // Null params fail, and at least one token must be non-blank.
        return params != null
                && (!StringUtils.isBlank(params.getPrimaryToken()) || !StringUtils.isBlank(params.getSecondaryToken()));
    }
}
