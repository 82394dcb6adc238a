package unnamed;

/**
 * A message requesting a screenshot.
 */
public class ScreenshotRequestMessage extends Message3 {


    /**
     * Stores whether the screenshot has been taken.
     */
    public boolean screenshotTaken;

    /**
     * Stores whether a request for the screenshot has been made.
     */
    private boolean screenshotRequested;

    /**
     * Cached value of whether screenshots are allowed.
     */
    private Boolean screenshotAllowed;

    public ScreenshotRequestMessage(String serverId, String body, String isoTimestamp, long createdMillis,
                                    String authorName, boolean screenshotTaken) {
        // Always incoming, and it starts out as requested.
        super(body, isoTimestamp, createdMillis, authorName, true, MessageType.REQUESTED_SCREENSHOT);

        this.serverId = serverId;
        this.screenshotTaken = screenshotTaken;
        this.screenshotRequested = true;
    }

    /**
     * Returns a new instance with values cloned from an existing message.
     */
    public ScreenshotRequestMessage copyScreenshotRequest() {
        return new ScreenshotRequestMessage(this);
    }

    @Override
    public Message3 copy() {
        return copyScreenshotRequest();
    }

    private ScreenshotRequestMessage(ScreenshotRequestMessage source) {
        super(source);
        this.screenshotTaken = source.screenshotTaken;
        this.screenshotRequested = source.screenshotRequested;
        this.screenshotAllowed = source.screenshotAllowed;
    }

    /**
     * Pending means requested and not yet taken.
     */
    public boolean isScreenshotPending() {
        return !screenshotTaken && screenshotRequested;
    }

    public boolean isScreenshotAllowed() {
        // Query the request queue the first time and cache the result.
        if (screenshotAllowed == null) {
            // Cached after the first call, so later feature changes are not seen by this instance.
            screenshotAllowed = appContext.getRequestQueue().isScreenshotFeatureEnabled();
        }
        // Always false once the screenshot has been taken.
        return !screenshotTaken && screenshotAllowed;
    }

    public void setScreenshotRequested(boolean screenshotRequested) {
        this.screenshotRequested = screenshotRequested;
        notifyChanged();
    }

    /**
     * Updates the state for a sent screenshot.
     */
    public void setScreenshotTaken(ServiceProvider session, boolean screenshotTaken) {
        this.screenshotTaken = screenshotTaken;
        // Registers this message with the session's screenshot manager before notifying observers.
        session.getIssueStore().saveEvent(this);
        notifyChanged();
    }

    @Override
    public void copyFrom(Message3 other) {
        super.copyFrom(other);

        if (other instanceof ScreenshotRequestMessage) {
            ScreenshotRequestMessage otherMsg = (ScreenshotRequestMessage) other;
            // Only screenshotTaken is taken from an update; the requested flag and cached
            // permission stay local.
            this.screenshotTaken = otherMsg.screenshotTaken;
        }
    }

    /**
     * All screenshot messages are interactive.
     */
    @Override
    public boolean isInteractive() {
        return true;
    }
}
