/*
 * Sendable message recording that a confirmation was accepted. It is typed CONFIRMATION_ACCEPTED,
 * passes false for the parent's flag, and receives its initial send state from the caller. send
 * builds auth params from the user record, posts the body with type "ca" through
 * SendableMessage.sendRequest, parses the reply and merges it into this message. It then takes the
 * server id and author type from the reply and saves to the issue store. Auth-token errors are
 * passed to the lifecycle before the exception is rethrown.
 */
package unnamed;

import java.util.Map;

public class ConfirmationAcceptedMessage extends SendableMessage {
    public ConfirmationAcceptedMessage(String str, String str2, long j, String str3, int i) {
        super(str, str2, j, str3, false, MessageType.CONFIRMATION_ACCEPTED, i);
    }

    private ConfirmationAcceptedMessage(ConfirmationAcceptedMessage confirmationAcceptedMessage) {
        super(confirmationAcceptedMessage);
    }

    @Override
    public Object copyObject() {
        return copyAccepted();
    }

    @Override
    public Message3 copy() {
        return copyAccepted();
    }

    /**
     * Needs a non-empty subtitle, used as issue id; on success the server reply replaces fields,
     * server id and author type.
     */
    @Override
    public void send(UserRecord userRecord, TextProvider textProvider) {
        if (StringUtils.isEmpty(textProvider.getSubtitle())) {
            throw new UnsupportedOperationException("ConfirmationAcceptedMessageDM send called with conversation in pre issue mode.");
        }
        Map buildAuthParamsFromIdentity = AuthParams2.buildAuthParamsFromIdentity(userRecord);
        buildAuthParamsFromIdentity.put("body", this.body);
        buildAuthParamsFromIdentity.put("type", "ca");
        // The refers value is always sent as an empty string.
        buildAuthParamsFromIdentity.put("refers", "");
        try {
            // If this fails, sendRequest has already recorded a failure state before the exception
            // reaches the catch below.
            ApiResponse sendRequest = sendRequest(issueEndpoint(textProvider), buildAuthParamsFromIdentity);
            ConfirmationAcceptedMessage accepted = this.session.getParser().parseConfirmationAccepted(sendRequest.body);
            copyFrom(accepted);
            this.serverId = accepted.serverId;
            this.authorType = accepted.authorType;
            // Saving happens only after the merge, so the stored event has the server's id; unlike
            // the rejected variant, no change notification is fired first.
            this.session.getIssueStore().saveEvent(this);
        } catch (ApiException e) {
            // Only these two token errors reach the lifecycle; every ApiException, including these
            // two, is rethrown to the caller.
            if (e.errorType == ApiErrorCode.INVALID_AUTH_TOKEN || e.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                this.appContext.getLifecycle().onAuthError(userRecord, e.errorType);
            }
            throw e;
        }
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    public ConfirmationAcceptedMessage copyAccepted() {
        return new ConfirmationAcceptedMessage(this);
    }
}
