/*
 * Sends a form-encoded POST body to a URL and returns the reply body as one string. postRequest
 * opens the connection and gives HTTPS connections a socket factory from createSslContext. It then
 * writes the bytes and reads the reply line by line. A failure before reading turns into a null
 * result, which callers use to move on to another server.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpPoster {

	public static String postRequest(String url, String data, int timeOut) {
		// The body is encoded with the platform default charset, and its byte count, not its
		// character count, becomes the Content-Length header below.
		byte[] bytes = data.getBytes();
		try {
			URL newurl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) newurl
					.openConnection();
			conn.setRequestMethod("POST");
			if (conn instanceof HttpsURLConnection) {
				// createSslContext returns null if it fails, and then the connection keeps its
				// default socket factory.
				SSLContext sslContext = createSslContext(); // 创建SSL上下文
				if (sslContext != null) {
					SSLSocketFactory socketfac = sslContext.getSocketFactory();
					((HttpsURLConnection) conn).setSSLSocketFactory(socketfac); // 设置SSL套接字工厂
				}
			}
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// The same value in milliseconds bounds both the connect and each read; the 10000
			// passed by SdkInvoker means ten seconds for each.
			conn.setConnectTimeout(timeOut);
			conn.setReadTimeout(timeOut);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(bytes.length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();
			OutputStream outStream = conn.getOutputStream();
			outStream.write(bytes);
			outStream.close();
			BufferedReader in = null;
			StringBuilder responseBuffer = new StringBuilder();
			InputStreamReader inputReader = null;
			try {
				// If the input stream cannot be opened, for example when HttpURLConnection reports
				// an error status, the exception is printed and the method returns an empty string
				// rather than null.
				inputReader = new InputStreamReader(conn.getInputStream(),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (inputReader != null) {
				in = new BufferedReader(inputReader);
				String inputLine = null;
				responseBuffer = new StringBuilder();
				// readLine strips line breaks, so a multi-line reply comes back joined with no
				// separators.
				while ((inputLine = in.readLine()) != null) {
					responseBuffer.append(inputLine);
				}
				return responseBuffer.toString();
			}
			return responseBuffer.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Logger.debug("SdkInvoker", "e an error occured, because "
					+ e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.debug("SdkInvoker", "ioe an error occured, because "
					+ e.toString());
		}
		return null;
	}

	/**
	 * Initializes an "SSL" context with the default key and trust managers and a new SecureRandom;
	 * returns null if the protocol is unavailable or init throws.
	 */
	public static SSLContext createSslContext() {

		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("SSL");
			// 使用系统默认的证书校验
			sslContext.init(null, null, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sslContext;
	}
}
