/*
 * Counterpart of the accepted message for a rejected confirmation: it is typed
 * CONFIRMATION_REJECTED, posts with type "ncr" and reports itself as interactive. send refuses to
 * run when the subtitle is empty. Otherwise it posts through sendRequest, parses the reply with
 * parseConfirmationRejected, merges it and takes the server id and author type. It then notifies
 * listeners and saves the event. Auth-token errors go to the lifecycle's auth-error handler, and
 * every ApiException is rethrown.
 */
package unnamed;

import java.util.Map;

public class ConfirmationRejectedMessage extends SendableMessage {
    public ConfirmationRejectedMessage(String str, String str2, long j, String str3, int i) {
        super(str, str2, j, str3, false, MessageType.CONFIRMATION_REJECTED, i);
    }

    private ConfirmationRejectedMessage(ConfirmationRejectedMessage confirmationRejectedMessage) {
        super(confirmationRejectedMessage);
    }

    @Override
    public Object copyObject() {
        return copyRejected();
    }

    @Override
    public Message3 copy() {
        return copyRejected();
    }

    @Override
    public void send(UserRecord userRecord, TextProvider textProvider) {
        // This throws before any request is made or any state is changed.
        if (StringUtils.isEmpty(textProvider.getSubtitle())) {
            throw new UnsupportedOperationException("ConfirmationRejectedMessageDM send called with conversation in pre issue mode.");
        }
        Map buildAuthParamsFromIdentity = AuthParams2.buildAuthParamsFromIdentity(userRecord);
        buildAuthParamsFromIdentity.put("body", this.body);
        buildAuthParamsFromIdentity.put("type", "ncr");
        buildAuthParamsFromIdentity.put("refers", "");
        try {
            ApiResponse sendRequest = sendRequest(issueEndpoint(textProvider), buildAuthParamsFromIdentity);
            ConfirmationRejectedMessage rejected = this.session.getParser().parseConfirmationRejected(sendRequest.body);
            copyFrom(rejected);
            this.serverId = rejected.serverId;
            this.authorType = rejected.authorType;
            // Listeners are notified once the server's id and author type are in place, and before
            // the event is persisted.
            notifyChanged();
            this.session.getIssueStore().saveEvent(this);
        } catch (ApiException e) {
            // The lifecycle hears only about missing or invalid tokens; the exception still
            // propagates in every case.
            if (e.errorType == ApiErrorCode.INVALID_AUTH_TOKEN || e.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                this.appContext.getLifecycle().onAuthError(userRecord, e.errorType);
            }
            throw e;
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    public ConfirmationRejectedMessage copyRejected() {
        return new ConfirmationRejectedMessage(this);
    }
}
