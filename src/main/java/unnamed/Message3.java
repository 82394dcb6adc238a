/*
 * Base state for a conversation message: content, author, server and issue ids, timestamps and a
 * read state, plus the formatting, merging and send-request logic its subclasses share. attach
 * must run before formatSubtitle, formatDateTime, getAgentName or buildSendRequest, because they
 * read the app context or session it stores. Updates arrive through updateFrom, which merges
 * fields with copyFrom and then notifies observers. Copies come from the copy constructor, which
 * gives each copy its own read state but shares the attached context and session.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;

public abstract class Message3 extends Observable implements Copyable<Message3> {

    public final boolean isIncoming;
    public final MessageType messageType;

    /**
     * Each message owns its read state; the copy constructor gives a copy its own instance rather
     * than sharing this one.
     */
    private final ReadState readState;
    // The stored events keep the names under which these two fields were first written.
    @SerializedName("body")
    public String serverId;
    @SerializedName("authorId")
    public String body;
    public String authorType;
    public String authorName;
    public Long parentId;
    public Long issueId;
    public String messageId;
    public String status;
    public int position;
    public boolean isRead;
    public boolean isAgentMessage;
    public String resolution;
    public boolean isFinal;
    /**
     * Both stay null until attach is called, and copies share the same references.
     */
    protected CoreManager appContext;
    protected ServiceProvider session;
    private String isoTimestamp;
    private long createdMillis;

    Message3(String body, String isoTimestamp, long createdMillis, String authorName, boolean isIncoming,
             MessageType messageType) {
        this.body = body;
        this.isoTimestamp = isoTimestamp;
        this.createdMillis = createdMillis;
        this.authorName = authorName;
        this.isIncoming = isIncoming;

        this.messageType = messageType;

        this.readState = new ReadState();
    }

    protected Message3(Message3 source) {
        this.isIncoming = source.isIncoming;
        this.messageType = source.messageType;
        // The read state is copied, so marking the copy read leaves the source unchanged; the app
        // context and session below are shared as they are.
        this.readState = source.readState.copy();
        this.serverId = source.serverId;
        this.body = source.body;
        this.authorType = source.authorType;
        this.authorName = source.authorName;
        this.parentId = source.parentId;
        this.issueId = source.issueId;
        this.messageId = source.messageId;
        this.status = source.status;
        this.position = source.position;
        this.isRead = source.isRead;
        this.isAgentMessage = source.isAgentMessage;
        this.resolution = source.resolution;
        this.isFinal = source.isFinal;
        this.appContext = source.appContext;
        this.session = source.session;
        this.isoTimestamp = source.isoTimestamp;
        this.createdMillis = source.createdMillis;
    }

    /**
     * Attaches the core app components to the message.
     */
    public void attach(CoreManager coreManager, ServiceProvider sessionProvider) {
        this.appContext = coreManager;
        this.session = sessionProvider;
    }

    public String formatSubtitle() {
        String formattedTime;
        Date date;

        Locale locale = appContext.getDownloader().getSdkLocale();
        // The stored timestamp is parsed as a UTC time with milliseconds and a literal Z; if
        // parsing fails, the current time is shown instead and the error is logged.
        DateFormatter2 isoFormat = DateFormatter.create("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", locale, "GMT");
        try {
            date = isoFormat.parse(getIsoTimestamp());
        } catch (ParseException e) {
            date = new Date();
            Logger.error("Helpshift_MessageDM", "getSubText : ParseException", e);
        }

        DateFormatter2 displayFormat;
        // The device clock setting picks the pattern, so 14:05 shows as "14:05" on a 24-hour
        // device and as "2:05" with an AM/PM marker otherwise.
        if (session.getDevice().is24Hour()) {
            displayFormat = DateFormatter.create("H:mm", locale);
        } else {
            displayFormat = DateFormatter.create("h:mm a", locale);
        }
        formattedTime = displayFormat.format(date);

        // prefix the agent name if available
        String agentName = getAgentName();
        // With an agent name the result reads like "name, 2:05 PM"; a null or empty name leaves
        // just the time.
        if (!StringUtils.isEmpty(agentName)) {
            return agentName + ", " + formattedTime;
        }

        return formattedTime;
    }

    /**
     * Formats the message time followed by its date.
     */
    public String formatDateTime() {
        Locale locale = appContext.getDownloader().getSdkLocale();
        // Unlike formatSubtitle, this uses the creation millis rather than the ISO string, so
        // there is no parse step that can fail.
        Date date = new Date(getCreatedMillis());

        DateFormatter2 displayFormat;
        if (session.getDevice().is24Hour()) {
            displayFormat = DateFormatter.create("H:mm", locale);
        } else {
            displayFormat = DateFormatter.create("h:mm a", locale);
        }
        String formattedTime = displayFormat.format(date);

        DateFormatter2 dateFormat = DateFormatter.create("EEEE, MMMM dd, yyyy", locale);
        String formattedDate = dateFormat.format(date);

        return formattedTime + " " + formattedDate;
    }

    /**
     * Returns the agent name if the incoming message is from an agent and showing agent names is enabled.
     */
    public String getAgentName() {
        // A name is only returned for incoming agent messages while the showAgentName feature is
        // on; surrounding whitespace is trimmed, and a null or empty author name gives null.
        if (isIncoming && isAgentMessage && appContext.getRequestQueue().isFeatureEnabled("showAgentName")) {
            if (!StringUtils.isEmpty(authorName)) {
                return authorName.trim();
            }
        }
        return null;
    }

    //////////// OBSERVER
    public void notifyChanged() {
        // Observable only notifies after setChanged, so without it observers would miss every
        // update.
        this.setChanged();
        this.notifyObservers();
    }

    public void updateFrom(Message3 other) {
        // Fields are merged before observers run, so they see the updated values.
        copyFrom(other);
        notifyChanged();
    }

    /**
     * Copies the fields of an update to an existing message.
     */
    public void copyFrom(Message3 other) {
        // Text, author name and timestamps are always overwritten. The server id is only filled in
        // when empty here, and the resolution is only replaced by a non-empty one.
        this.body = other.body;
        this.isoTimestamp = other.getIsoTimestamp();
        this.createdMillis = other.getCreatedMillis();
        this.authorName = other.authorName;

        if (StringUtils.isEmpty(this.serverId)) {
            this.serverId = other.serverId;
        }

        if (!StringUtils.isEmpty(other.resolution)) {
            this.resolution = other.resolution;
        }

        this.isFinal = other.isFinal;
    }

    /**
     * Returns whether the message is interactive.
     */
    public abstract boolean isInteractive();

    /**
     * Returns the result of cloning this message.
     */
    public abstract Message3 copy();

    //////////// QUEUEABLE REQUEST
    Interceptor buildSendRequest(String issueEndpoint) {
        // Each interceptor wraps the one built before it, so the post request is innermost and the
        // status code interceptor returned at the end is outermost. The cache interceptor gets
        // this message's status matcher, the endpoint and the issue id as text, which is "null"
        // when no issue id is set.
        Interceptor request = new EntityTooLargeInterceptor(new PostRequest(issueEndpoint, appContext, session), session);

        Interceptor statusTracker = new CacheInterceptor(
                request,
                session,
                createCallback(),
                issueEndpoint,
                String.valueOf(issueId));

        Interceptor retryOnTimestampAlreadyExists = new TimestampRetryHandler(statusTracker, session);
        Interceptor retryOnPreConditionFailed = new PreConditionFailedHandler(retryOnTimestampAlreadyExists);
        Interceptor retryUntilActive = new AuthErrorInterceptor(retryOnPreConditionFailed);
        Interceptor retryUntilIssueExists = new ArchivedInterceptor(retryUntilActive);
        Interceptor pauseOnFailure = new StatusCodeInterceptor(retryUntilIssueExists);
        return pauseOnFailure;
    }

    //region Routes

    String preissueEndpoint(TextProvider textProvider) {
        // For a provider whose title is "42", this gives "/preissues/42/messages/".
        return "/preissues/" + textProvider.getTitle() + "/messages/";
    }

    String issueEndpoint(TextProvider textProvider) {
        // Uses the provider's subtitle, so a subtitle of "7" gives "/issues/7/messages/".
        return "/issues/" + textProvider.getSubtitle() + "/messages/";
    }
    //endregion

    public ReadState getReadState() {
        return readState;
    }

    public String getIsoTimestamp() {
        return isoTimestamp;
    }

    public void setIsoTimestamp(String isoTimestamp) {
        // Null or empty values are ignored, so this setter cannot clear the timestamp; the
        // creation millis is left unchanged.
        if (!StringUtils.isEmpty(isoTimestamp)) {
            this.isoTimestamp = isoTimestamp;
        }
    }

    public long getCreatedMillis() {
        return createdMillis;
    }

    public void setCreatedMillis(long createdMillis) {
        this.createdMillis = createdMillis;
    }

    /**
     * Returns a new status matcher for the send request.
     */
    protected StatusMatcher createCallback() {
        // Subclasses can override this to supply a different matcher; the base returns a new
        // default matcher on each call.
        return new DefaultStatusMatcher();
    }
}
