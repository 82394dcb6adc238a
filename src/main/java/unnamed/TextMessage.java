/*
 * A chat text message that tracks its own send state and posts itself to the server. send builds
 * the request parameters from extraParams, the user's auth params, the body, messageType and
 * referenceId. It parses the reply through submit and copies the server's version into itself,
 * then saves itself to the issue store, tracks a MESSAGE_ADDED event and notifies the dispatcher.
 * Failures map onto SendStatus through markRetryable, and callers can move the state with
 * markFailed and setSendStatus, with listeners notified on each change. Subclasses can override
 * extraParams, messageType, referenceId and submit to send other kinds of message.
 */
package unnamed;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

public class TextMessage extends Message3 {

    private SendStatus sendStatus;
    /** The conversation's metadata (JSON with custom_meta), posted as "meta" with its first message. */
    String meta;

    public TextMessage(String conversationId, 
                       String messageId,
                       long timestamp,
                       String body) {
        super(conversationId,
                messageId,
                timestamp,
                body,
                /* authorIsUser = */ false,
                MessageType.USER_TEXT);
    }

    public TextMessage(String conversationId,
                       String messageId,
                       long timestamp,
                       String body,
                       MessageType type) {
        super(conversationId,
                messageId,
                timestamp,
                body,
                /* authorIsUser = */ false,
                type);
    }

    protected TextMessage(TextMessage copy) {
        super(copy);
        sendStatus = copy.sendStatus;
    }

    /**
     * Returns a fresh mutable map because send adds the auth and body entries to it. Overrides may
     * throw ParseException, which send turns into a retryable failure.
     */
    protected Map<String, String> extraParams() throws ParseException {
        return new HashMap<>();
    }

    protected String messageType() {
        return "txt";
    }

    public String referenceId() {
        return "";
    }

    public void send(final UserRecord user, TextProvider textProvider) {

        // A send that is under way, finished, or marked not retryable is skipped, so a second call
        // during or after a send does nothing. A null or UNSENT_RETRYABLE status proceeds.
        if (sendStatus == SendStatus.SENDING ||
                sendStatus == SendStatus.SENT ||
                sendStatus == SendStatus.UNSENT_NOT_RETRYABLE) {
            return;
        }

        setSendStatus(SendStatus.SENDING);

        // Selectable providers post to the pre-issue endpoint, and all others post to the issue
        // endpoint.
        String url = textProvider.isSelectable() ?
                preissueEndpoint(textProvider) :
                issueEndpoint(textProvider);

        try {
            Map<String, String> extraParams = extraParams();
            extraParams.putAll(AuthParams2.buildAuthParamsFromIdentity(user));
            extraParams.put("body", body);
            extraParams.put("type", messageType());
            extraParams.put("refers", referenceId());
            if (meta != null) {
                extraParams.put("meta", meta);
            }

            RequestSession entity =
                    new RequestSession(extraParams);
            ApiResponse resp = buildSendRequest(url).execute(entity);

            TextMessage updated = submit(resp);
            // Set directly rather than through setSendStatus; the single notifyChanged below
            // reports it together with the copied server fields.
            sendStatus = SendStatus.SENT;
            copyFrom(updated);
            serverId = updated.serverId;
            // The request queue is updated after the server id is copied in, so the queued entry
            // reflects the sent state.
            session.getIssueStore().saveEvent(this);
            authorType = updated.authorType;
            notifyChanged();

            Map<String, Object> eventProps = new HashMap<>();
            // The subtitle and description go into the event under "id" and "acid" only when they
            // are non-empty, while "type" is always "txt".
            if (StringHelper.isNotEmpty(textProvider.getSubtitle())) {
                eventProps.put("id", textProvider.getSubtitle());
            }

            eventProps.put("type", "txt");

            if (StringHelper.isNotEmpty(textProvider.getDescription())) {
                eventProps.put("acid", textProvider.getDescription());
            }

            appContext.getStorage().track(
                    EventType.MESSAGE_ADDED,
                    eventProps);

            appContext.getDispatcher().notifyMessage(this.body);
        } catch (ApiException e) {
            if (e.errorType == ApiErrorCode.INVALID_AUTH_TOKEN ||
                    e.errorType == ApiErrorCode.AUTH_TOKEN_NOT_PROVIDED) {
                // Authentication failed: allow a retry and report the error.
                markRetryable();
                appContext.getLifecycle().onAuthError(user, e.errorType);
            } else if (e.errorType == ApiErrorCode.CONVERSATION_ARCHIVED ||
                    e.errorType == ApiErrorCode.USER_PRE_CONDITION_FAILED) {
                // These errors are not retryable.
            } else {
                markRetryable();
            }

            // Every ApiException is rethrown wrapped, whatever status it left behind.
            throw ApiException.wrap(e);
        } catch (ParseException e) {
            // A parse failure in extraParams is handled like a transient error: the message is
            // marked retryable, then the failure is rethrown as an ApiException.
            markRetryable();
            throw ApiException.wrap(e);
        }
    }

    /**
     * Parses the server's reply body into a new TextMessage, which send then copies into this one.
     */
    protected TextMessage submit(ApiResponse response) {
        return session.getParser().parseTextMessage(response.body);
    }

    /**
     * A message that already has a server id keeps its status; only one without falls back to
     * retryable.
     */
    private void markRetryable() {
        if (StringHelper.isEmpty(this.serverId)) {
            setSendStatus(SendStatus.UNSENT_RETRYABLE);
        }
    }

    /**
     * A server id means the server accepted it, so it becomes SENT regardless of the flag; an
     * in-flight send is left untouched.
     */
    public void markFailed(boolean retryable) {
        if (StringHelper.isEmpty(this.serverId)) {
            if (sendStatus != SendStatus.SENDING) {
                if (retryable) {
                    setSendStatus(SendStatus.UNSENT_RETRYABLE);
                } else {
                    setSendStatus(SendStatus.UNSENT_NOT_RETRYABLE);
                }
            }
        } else {
            setSendStatus(SendStatus.SENT);
        }
    }

    public SendStatus getSendStatus() {
        return sendStatus;
    }

    /**
     * Listeners hear only real changes, so setting SENDING twice notifies them once.
     */
    public void setSendStatus(SendStatus status) {
        SendStatus oldValue = sendStatus;
        sendStatus = status;
        if (oldValue != sendStatus) {
            notifyChanged();
        }
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public TextMessage copy() {
        return new TextMessage(this);
    }

    public TextMessage copyTextMessage() {
        return copy();
    }
}
