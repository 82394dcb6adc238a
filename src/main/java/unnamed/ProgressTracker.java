/*
 * Counts bytes for a GraphRequest and reports progress to its callback when that callback is an
 * OnProgressCallback. The report goes either directly or through a Handler. addTotal grows the
 * expected size, and addProcessed grows the done count and can trigger a report.
 */
package unnamed;

import android.os.Handler;

import com.facebook.GraphRequest;

class ProgressTracker {
    private final Handler handler;
    private final GraphRequest request;
    private final long reportThreshold;
    private long totalBytes;
    private long processedBytes;
    private long lastReportedBytes;

    ProgressTracker(Handler handler, GraphRequest request) {
        this.request = request;
        this.handler = handler;
        this.reportThreshold = SdkConfig.getOnProgressThreshold();
    }

    void addProcessed(long bytes) {
        this.processedBytes += bytes;
        // Reports once the threshold has passed since the last report, or once all bytes are done.
        // With a threshold of 100, adding 60 and then 50 gives a single report, at 110.
        if (this.processedBytes >= this.lastReportedBytes + this.reportThreshold || this.processedBytes >= this.totalBytes) {
            this.reportProgress();
        }

    }

    void addTotal(long bytes) {
        this.totalBytes += bytes;
    }

    void reportProgress() {
        if (this.processedBytes > this.lastReportedBytes) {
            GraphRequest.Callback callback = this.request.getCallback();
            if (this.totalBytes > 0L && callback instanceof GraphRequest.OnProgressCallback) {
                final long processed = this.processedBytes;
                final long total = this.totalBytes;
                final GraphRequest.OnProgressCallback progressCallback = (GraphRequest.OnProgressCallback) callback;
                if (this.handler == null) {
                    progressCallback.onProgress(processed, total);
                } else {
                    this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressCallback.onProgress(processed, total);
                        }
                    });
                }

                // Moved only after an actual report, so bytes counted while the total is zero
                // still count toward the next threshold.
                this.lastReportedBytes = this.processedBytes;
            }
        }

    }
}
