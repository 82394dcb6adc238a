/*
 * Receives a download's start, its byte progress against the total, the saved path, or a failure.
 */
package unnamed;

/**
 * 文件下载回调接口
 */

public interface DownloadCallback {
    void onStart();
    void onProgress(long progress, long total);
    void onSuccess(String path);
    void onError();
}
