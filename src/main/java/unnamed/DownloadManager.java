/*
 * Runs one HTTP download at a time through TaskRunner and exposes its progress, status and data
 * through synchronized static getters. The ByteSink callbacks turn downloader events into the
 * status codes. Each start increments generation, and every callback compares it with the value it
 * captured, so events from an earlier download are dropped and cannot overwrite the state of a
 * newer one.
 */
package unnamed;

/**
 * 下载管理
 */
public class DownloadManager {
	// 状态：-3 未开始，-2 下载中，-1 失败，0 成功
	private static int status = -3;
	private static byte[] data = null;
	private static int progress = 0;
	private static int total = 0;
	private static int generation = 0;

	public static synchronized int getStatus() {
		return status;
	}

	public static synchronized byte[] getData() {
		return data;
	}

	public static synchronized int getProgress() {
		return progress;
	}

	public static synchronized int getTotal() {
		return total;
	}

	public static synchronized void start(String url, String query, boolean post) {
		status = -3;
		data = null;
		progress = 0;
		total = 0;

		// The first start gives gen 1, the next gives gen 2, and from then on the listener with
		// gen 1 ignores all of its events.
		final int gen = ++generation;
		ByteSink listener = new ByteSink() {
			@Override
			public void write(byte[] bytes) {
				synchronized (DownloadManager.class) {
					if (gen != generation) return;
					data = bytes;
					status = 0;
				}
			}

			@Override
			public void writeRange(int downloaded, int size) {
				synchronized (DownloadManager.class) {
					if (gen != generation) return;
					status = -2;
					progress = downloaded;
					total = size;
				}
			}

			@Override
			public void flush() {
				synchronized (DownloadManager.class) {
					if (gen != generation) return;
					// HttpDownloader calls flush only from its catch block, so it marks failure
					// here.
					status = -1;
				}
			}
		};

		HttpDownloader dr = new HttpDownloader(url, listener);
		dr.configure(query, post);
		TaskRunner.submit(dr);
	}
}
