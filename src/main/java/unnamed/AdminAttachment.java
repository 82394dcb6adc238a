/*
 * Models a downloadable attachment sent by an admin and tracks its download through three states.
 * The state follows the local file path held in thumbnailUrl. getLocalFile checks that path,
 * clearing it and resetting the state when the file is no longer valid, and updateState maps its
 * result to DOWNLOADED or DOWNLOAD_NOT_STARTED. download starts a fetch whose callbacks store the
 * path, report progress and move the state, notifying observers on each change.
 */
package unnamed;

public class AdminAttachment extends AttachmentMessage {
    public DownloadState downloadState;

    /**
     * Download progress as a percentage, set by the fetch's progress callback and read by
     * getProgressText.
     */
    int progress = 0;

    public void updateState() {
        // getLocalFile may clear thumbnailUrl as a side effect, so the state reflects the file as
        // it is at this moment.
        if (getLocalFile() != null)
            downloadState = DownloadState.DOWNLOADED;
        else downloadState = DownloadState.DOWNLOAD_NOT_STARTED;
    }

    @Override
    public Object copyObject() {
        return duplicate();
    }

    @Override
    public Message3 copy() {
        return duplicate();
    }

    private AdminAttachment(AdminAttachment attachment) {
        super(attachment);
        downloadState = attachment.downloadState;
        progress = attachment.progress;
    }

    public AdminAttachment(
            String serverId,
            String body,
            String isoTimestamp,
            long created,
            String authorName,
            int fileSize,
            String mimeType,
            String fileName,
            String downloadUrl,
            boolean expires) {

        super(body,
                isoTimestamp,
                created,
                authorName,
                fileSize,
                mimeType,
                fileName,
                downloadUrl,
                true,
                expires,
                MessageType.ADMIN_ATTACHMENT);

        this.serverId = serverId;

        updateState();
    }

    @Override
    public void attach(CoreManager store, ServiceProvider session) {
        super.attach(store, session);

        // Ensure the attachment state is up to date
        if (isContentUri(thumbnailUrl)) {
            // getLocalFile checks a content URI only when session is non-null, so the state is
            // derived again after super.attach.
            updateState();
        }
    }

    public String getSizeLabel() {
        String progress = getProgressText();

        if (!StringUtils.isEmpty(progress))
            return progress + "/" + formatFileSize();

        return formatFileSize();
    }

    public String getProgressText() {
        String ret = null;

        // Worked example: fileSize 2000 and progress 25 give 500.0. At progress 100 the size
        // equals fileSize, so null is returned and getSizeLabel shows only the total.
        if (downloadState == DownloadState.DOWNLOADING && progress > 0) {
            double sizeToRead = ((fileSize * progress) / 100.0);

            if (sizeToRead < fileSize)
                ret = formatSize(sizeToRead);
        }

        return ret;
    }

    public boolean isNotStarted() {
        return downloadState == DownloadState.DOWNLOAD_NOT_STARTED;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;

        // Each state change notifies observers.
        notifyChanged();
    }

    public void download(BookView view) {
        if (downloadState == DownloadState.DOWNLOADED) {
            if (view != null) {
                view.showDetails(getLocalFile(), fileName);
            }
        } else if (downloadState == DownloadState.DOWNLOAD_NOT_STARTED) {
            // Only the not-started state begins a fetch; during DOWNLOADING neither branch runs,
            // so repeated calls start no second fetch.
            setDownloadState(DownloadState.DOWNLOADING);

            AccountRecord record = new AccountRecord(downloadUrl, mimeType, fileName, isExpired);
            session.getAttachmentDownloader().fetch(
                    record,
                    Fetcher.VisibilityScope.EXTERNAL_ONLY,
                    new DownloadContext(appContext, session, downloadUrl),
                    new ValueSink() {
                        @Override
                        public void accept(String url) {
                            // Reset to not started so it can be retried
                            setDownloadState(DownloadState.DOWNLOAD_NOT_STARTED);
                        }

                        @Override
                        public void accept(String url, String path) {
                            // The fetched path becomes the local file, and it is saved before the
                            // state flips to DOWNLOADED.
                            thumbnailUrl = path;
                            session.getIssueStore().saveEvent(AdminAttachment.this);

                            setDownloadState(DownloadState.DOWNLOADED);
                        }

                        @Override
                        public void accept(String url, int progress) {
                            AdminAttachment.this.progress = progress;
                            notifyChanged();
                        }
                    });
        }
    }

    public String getLocalFile() {
        if (isContentUri(thumbnailUrl)) {
            if (session != null) {
                if (!session.isLocalFileValid(thumbnailUrl)) {
                    thumbnailUrl = null;
                    // The state is reset here without notifying observers.
                    downloadState = DownloadState.DOWNLOAD_NOT_STARTED;
                }
            }
        } else if (!FileLookup.isReadable(thumbnailUrl)) {
            // Reached for paths that are not content URIs and that fail FileLookup.isReadable.
            thumbnailUrl = null;
            downloadState = DownloadState.DOWNLOAD_NOT_STARTED;
        }

        return thumbnailUrl;
    }

    public AdminAttachment duplicate() {
        return new AdminAttachment(this);
    }

    /**
     * Download lifecycle; the single-argument callback returns to DOWNLOAD_NOT_STARTED so that
     * download can start again.
     */
    public enum DownloadState {
        DOWNLOAD_NOT_STARTED,
        DOWNLOADING,
        DOWNLOADED
    }
}
