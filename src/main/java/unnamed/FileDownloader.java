/*
 * startDownload queues one job per call; the job reuses a cached path or calls download, which
 * sets the authenticator's headers, checks the status, and streams the body into a timestamped
 * file while reporting percent progress. Both listeners are called from that job.
 */
package unnamed;

import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Downloads files over HTTP GET on its executor, into app storage (external when the options ask
 * for it and it exists). A persistent download's path is kept in the settings under its url and
 * reused while the file exists.
 */
public class FileDownloader {
    private final Context context;
    private final SettingsStore settings;
    private final ThreadPoolExecutor executor;

    public FileDownloader(Context context, SettingsStore settings, ThreadPoolExecutor executor) {
        this.context = context;
        this.settings = settings;
        this.executor = executor;
    }

    public void startDownload(final DownloadRequest request, final AnalyticsOptions options, final HeaderAuthenticator authenticator,
                              final ProgressListener progressListener, final CompletionListener completionListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object stored = settings.loadValue(request.url);
                // A cached path counts only for persistent requests whose file still exists; a
                // deleted file falls through to a new download, whose path replaces the entry.
                if (options.persistent && stored != null && new File(stored.toString()).exists()) {
                    completionListener.onComplete(true, request.url, stored);
                    return;
                }
                try {
                    File file = download(request, options, authenticator, progressListener);
                    if (options.persistent) {
                        settings.saveValue(request.url, file.getAbsolutePath());
                    }
                    completionListener.onComplete(true, request.url, file.getAbsolutePath());
                } catch (Exception e) {
                    Logger.warn("Helpshift_Download", "Download failed: " + request.url, e);
                    completionListener.onComplete(false, request.url, null);
                }
            }
        });
    }

    private File download(DownloadRequest request, AnalyticsOptions options, HeaderAuthenticator authenticator,
                          ProgressListener progressListener) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // Headers start empty; every entry of the map the authenticator returns is set on the
            // connection.
            Map<String, String> headers = authenticator.authenticate(new HashMap<String, String>());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Dividing by 100 accepts the whole 2xx range, e.g. 204 / 100 = 2; other statuses
            // throw before any file is created.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            File dir = context.getFilesDir();
            // Uses the external files dir unless the options are internal-only; when
            // getExternalFilesDir returns null, the internal dir stays.
            if (options.visibility != Fetcher.VisibilityScope.INTERNAL_ONLY && context.getExternalFilesDir(null) != null) {
                dir = context.getExternalFilesDir(null);
            }
            // getName drops any directory part, so a/b/report.pdf becomes report.pdf under dir; an
            // empty name becomes download.
            String name = StringUtils.isEmpty(request.fileName) ? "download" : new File(request.fileName).getName();
            // The millisecond prefix keeps repeated downloads of one name apart.
            File file = new File(dir, System.currentTimeMillis() + "_" + name);
            // Content length is -1 when unknown, and progress is then not reported.
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        // Long math before the cast: 4096 of 8192 bytes gives 4096 * 100 / 8192 =
                        // 50.
                        progressListener.onProgress(request.url, (int) (done * 100 / total));
                    }
                }
            }
            return file;
        } finally {
            connection.disconnect();
        }
    }
}
