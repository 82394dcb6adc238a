/*
 * Holds request headers and a session id. The id starts as a random UUID string and can be
 * replaced; the extra headers stay null until they are set.
 */
package unnamed;

import java.util.Map;
import java.util.UUID;

public class RequestSession {

    public final Map<String, String> headers;

    private String sessionId;
    private Map<String, String> extraHeaders;

    public RequestSession(Map<String, String> headers) {
        this.headers = headers;
        this.sessionId = UUID.randomUUID().toString();
    }

    public RequestSession(RequestSession session) {
        this.headers = session.headers;
        // The copy shares the same headers and extra-headers map objects as the source but gets
        // its own fresh random id, so a change made to either shared map is seen by both sessions.
        this.sessionId = UUID.randomUUID().toString();
        this.extraHeaders = session.extraHeaders;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, String> getExtraHeaders() {
        return extraHeaders;
    }

    public void setExtraHeaders(Map<String, String> extraHeaders) {
        this.extraHeaders = extraHeaders;
    }

}
