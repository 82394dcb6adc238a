/*
 * Represents a non-interactive message that accepts an app review and points at another item
 * through referId. Copies come from a private copy constructor, reached through copyObject, copy
 * and copyTyped. send posts the message with the user's auth parameters. It then overwrites this
 * instance with the parsed server reply, takes that reply's serverId and saves itself to the issue
 * store.
 */
package unnamed;

import java.util.Map;

public class AcceptedAppReviewMessage extends SendableMessage {
    public String referId;

    @Override
    public Object copyObject() {
        return copyTyped();
    }

    @Override
    public Message3 copy() {
        return copyTyped();
    }

    public AcceptedAppReviewMessage(String body,
                                    String isoTimestamp,
                                    long createdMillis,
                                    String authorName,
                                    String referId,
                                    int status) {

        super(
                body,
                isoTimestamp,
                createdMillis,
                authorName, false,
                MessageType.ACCEPTED_APP_REVIEW,
                status);

        this.referId = referId;
    }

    private AcceptedAppReviewMessage(AcceptedAppReviewMessage source) {
        super(source);

        referId = source.referId;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void copyFrom(Message3 target) {
        super.copyFrom(target);

        if (target instanceof AcceptedAppReviewMessage) {
            referId = ((AcceptedAppReviewMessage) target).referId;
        }
    }

    @Override
    public void send(UserRecord identity, TextProvider provider) {
        // Sending needs a non-empty subtitle from the provider; without one the call fails before
        // any request is made.
        if (StringUtils.isEmpty(provider.getSubtitle())) {
            throw new UnsupportedOperationException(
                    "AcceptedAppReviewMessageDM send called with conversation in pre issue mode.");
        }
        // Send accepted_app_review message over the API
        Map params = AuthParams2.buildAuthParamsFromIdentity(identity);

        params.put("body", body);
        // Fixed type code for this message kind, sent together with the body and the referred id.
        params.put("type", "ar");

        params.put("refers", referId);

        try {
            ApiResponse response = sendRequest(issueEndpoint(provider), params);
            AcceptedAppReviewMessage message = session.getParser().parseAcceptedAppReview(response.body);
            // The server's parsed copy replaces the local fields, and serverId is taken from it
            // explicitly before the message is saved.
            copyFrom(message);

            serverId = message.serverId;

            session.getIssueStore().saveEvent(this);
        } catch (ApiException exception) {
            // Only the two auth-token error types are reported to the lifecycle; every
            // ApiException is rethrown either way.
            if (exception.errorType == ApiErrorCode.INVALID_AUTH_TOKEN
                    || exception.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED)
                appContext.getLifecycle().onAuthError(identity, exception.errorType);

            throw exception;
        }
    }

    public AcceptedAppReviewMessage copyTyped() {
        return new AcceptedAppReviewMessage(this);
    }
}
