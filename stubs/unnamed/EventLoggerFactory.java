/*
 * Stand-in for the sign-in SDK's app-event logger (Facebook's AppEventsLogger), a sign-in service
 * that is not rebuilt: it keeps the context name, application id and access token it is made with
 * and sends nothing.
 */
package unnamed;

import com.facebook.AccessToken;

class EventLoggerFactory {
    final String contextName;
    final String applicationId;
    final AccessToken accessToken;

    EventLoggerFactory(String contextName, String applicationId, AccessToken accessToken) {
        this.contextName = contextName;
        this.applicationId = applicationId;
        this.accessToken = accessToken;
    }
}
