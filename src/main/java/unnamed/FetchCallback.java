package unnamed;

import java.security.GeneralSecurityException;
import java.util.Map;

/**
 * Signs the headers of an attachment download.
 */
public interface FetchCallback {
    /**
     * Returns the headers to send. A signing failure leaves as GeneralSecurityException.
     */
    Map<String, String> sign(HttpMethod method, Map<String, String> headers) throws GeneralSecurityException;
}
