/*
 * Abstract base for messages the client posts to the server, with an int send state set at
 * construction. sendRequest wraps a PostRequest in caching keyed by the endpoint and issue id,
 * then adds timestamp-retry, auth-error, pre-condition, archived, non-retriable and status-code
 * layers. Any ApiException makes it record a state and rethrow. A state change saves the message
 * to the issue store, and the copy constructor and copyFrom carry the state across.
 */
package unnamed;

import java.util.Map;

public abstract class SendableMessage extends Message3 {
    /**
     * isFailed treats 1 as failed; sendRequest writes 1 or 3 on errors, and other values come from
     * constructors or copyFrom.
     */
    private int state;

    public abstract void send(UserRecord userRecord, TextProvider textProvider);

    SendableMessage(String str, String str2, long j, String str3, boolean z, MessageType messageType, int i) {
        super(str, str2, j, str3, z, messageType);
        this.state = i;
    }

    protected SendableMessage(SendableMessage sendableMessage) {
        super(sendableMessage);
        this.state = sendableMessage.state;
    }

    /**
     * The message is saved only when the value actually changes, so repeated failures with the
     * same code write once.
     */
    private void setState(int i) {
        if (this.state != i) {
            this.state = i;
            this.session.getIssueStore().saveEvent(this);
        }
    }

    ApiResponse sendRequest(String str, Map<String, String> map) {
        PostRequest postRequest = new PostRequest(str, this.appContext, this.session);
        CacheInterceptor chain = new CacheInterceptor(postRequest, this.session, createCallback(), str, String.valueOf(this.issueId));
        // The PostRequest and cache are the innermost layers, and the status-code interceptor is
        // the outermost.
        Interceptor interceptor = new StatusCodeInterceptor(new NonRetriableInterceptor(new ArchivedInterceptor(new PreConditionFailedHandler(new AuthErrorInterceptor(new TimestampRetryHandler(chain, this.session))))));
        try {
            return interceptor.execute(new RequestSession(map));
        } catch (ApiException e) {
            // Non-retriable and pre-condition failures get state 3, any other error marks the message failed.
            if (e.errorType == ApiErrorCode.NON_RETRIABLE || e.errorType == ApiErrorCode.USER_PRE_CONDITION_FAILED) {
                setState(3);
            } else {
                setState(1);
            }
            throw e;
        }
    }

    public boolean isFailed() {
        return this.state == 1;
    }

    public int getState() {
        return this.state;
    }

    @Override
    public void copyFrom(Message3 message) {
        super.copyFrom(message);
        if (message instanceof SendableMessage) {
            // The state is copied from any sendable message, so merging a server reply can
            // overwrite a recorded failure.
            this.state = ((SendableMessage) message).state;
        }
    }
}
