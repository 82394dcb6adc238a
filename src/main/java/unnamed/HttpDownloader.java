/*
 * Performs one HTTP request when run, reads the whole response into a byte array sized by
 * Content-Length and reports progress, the data or a failure through a ByteSink. The caller
 * constructs it with a URL and sink, calls configure, and hands it to another thread. The proxy is
 * looked up once, in the constructor. A non-200 code, an unknown length, a stream that ends early
 * or any I/O error all end in listener.flush, and disconnect always runs afterwards.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

/**
 * HTTP线程下载器
 */
class HttpDownloader implements Runnable {
	private InputStream responseStream;
	private HttpURLConnection connection;
	private String query;
	private boolean post;
	private byte[] body;
	private String url;
	private ByteSink listener;
	private Proxy proxy;

	public HttpDownloader(String url, ByteSink listener) {
		this.url = url;
		this.listener = listener;
		this.proxy = HttpRequest3.findProxy(url);
	}

	public void configure(String query, boolean post) {
		this.query = query;
		this.post = post;
	}

	public void run() {
		// body is assigned only later in run, so on entry this branch means GET. For GET the query
		// is appended to the URL, for example "path/a?x=1" with "y=2" becomes "path/a?x=1&y=2".
		if (!post || body != null) {
			if (query != null) {
				if (url.lastIndexOf("?") == -1)
					url += "?" + query;
				else
					url += "&" + query;
			}
		}

		System.out.println("run():" + url);
		try {
			if (proxy != null)
				connection = (HttpURLConnection) new URL(url).openConnection(proxy);
			else
				connection = (HttpURLConnection) new URL(url).openConnection();

			// This setter is static and affects every HttpURLConnection in the JVM, not only this
			// one.
			HttpURLConnection.setFollowRedirects(true);
			connection.setRequestProperty("ContentType", "multipart/form-data");
			// Asking for identity encoding keeps the body uncompressed, so the bytes read match
			// the Content-Length the loop counts to.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setRequestProperty("Connection", "close");

			// A POST with neither a query nor a body falls through to GET.
			if (post && (query != null || body != null)) {
				OutputStream os;
				if (body == null)
					body = query.getBytes("utf-8");

				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Length", String.valueOf(body.length));
				connection.connect();
				os = connection.getOutputStream();
				os.write(body);
				os.close();
			} else {
				connection.setRequestMethod("GET");
				connection.connect();
			}

			int code = connection.getResponseCode();
			System.out.println("responseCode=" + code);
			if (code == HttpURLConnection.HTTP_OK) {
				int size = connection.getContentLength();
				System.out.println("contentSize=" + size);
				// A length of -1 means the server did not send one, and that response is treated
				// as a failure.
				if (size != -1) {
					listener.writeRange(0, size);
					responseStream = connection.getInputStream();
					byte[] bytes = new byte[size];
					int got = 0;
					while (got < size) {
						// read may return fewer bytes than requested, so reading resumes at offset
						// got. For size 1000 read as 400 then 600, the sink sees (0,1000),
						// (400,1000) and (1000,1000).
						int read = responseStream.read(bytes, got, size - got);
						if (read >= 0) {
							got += read;
							listener.writeRange(got, size);
						} else {
							// the stream ended before size bytes
							throw new RuntimeException();
						}
					}
					listener.write(bytes);
				} else {
					throw new RuntimeException();
				}
			} else {
				throw new RuntimeException();
			}
		} catch (Exception e) {
			e.printStackTrace(System.out);
			// Here flush reports failure to the sink; it does not flush a stream.
			listener.flush();
		} finally {
			disconnect();
		}
	}

	/**
	 * Each field is nulled after it is released, so a second call does nothing.
	 */
	public void disconnect() {
		if (connection != null) {
			connection.disconnect();
			connection = null;
		}

		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (Exception ex) {

			}
			responseStream = null;
		}
	}
}
