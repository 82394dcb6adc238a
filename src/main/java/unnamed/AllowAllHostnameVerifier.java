/*
 * Restricts TLS hostname checks to a fixed set of hosts: a hostname outside the list is rejected
 * outright, and a listed one must still pass the platform's default verifier.
 */
package unnamed;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllowAllHostnameVerifier implements HostnameVerifier {

	@Override
    public boolean verify(String hostname, SSLSession session) {
		// Matching ignores case but is exact, so a subdomain of a listed host is not accepted and
		// falls through to false.
		if (hostname.equalsIgnoreCase("login-us-h2.alpha.example") 
    			|| hostname.equalsIgnoreCase("ca-us-h2.alpha.example") 
    			|| hostname.equalsIgnoreCase("src-us-h2.alpha.example") 
    			|| hostname.equalsIgnoreCase("pay-us-h2.alpha.example")
    			|| hostname.equalsIgnoreCase("ca.test.studio.example")
    			|| hostname.equalsIgnoreCase("support.helpdesk.example")
    			|| hostname.equalsIgnoreCase("nacdn.alpha.example")
    			|| hostname.equalsIgnoreCase("na-cdn-v2.beta.example")
    			|| hostname.equalsIgnoreCase("login-us-v2.beta.example")
    			|| hostname.equalsIgnoreCase("gate-us-v2.beta.example") 
    			||hostname.equalsIgnoreCase("app.adjust.com"))
        {
            // Delegating here means a listed host whose certificate does not match it is still
            // rejected.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
        return false;
        
    }


}
