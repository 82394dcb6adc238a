package unnamed;

import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Signs the headers of a download request.
 */
public interface HeaderAuthenticator {
    /**
     * Returns the headers to send; a signing failure surfaces as GeneralSecurityException.
     */
    Map<String, String> authenticate(Map<String, String> headers) throws GeneralSecurityException;
}
