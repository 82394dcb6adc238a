/*
 * Sends a form-encoded POST and returns the response body as one string. For HTTPS URLs,
 * postRequest applies the SSLContext from createSslContext and a hostname check that defers to the
 * platform default. It then writes the body and reads the success stream or, on an HTTP error, the
 * error stream. Malformed URLs and I/O failures are logged and yield an empty string rather than
 * an exception.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class HttpHandler {
	private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		@Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
	
	/**
	 * The args parameter is not used; the call goes straight to postRequest.
	 */
	public static String post(String url, String data, String args,
			int timeout) {
		return postRequest(url, data, timeout);
	}

	public static String postRequest(String url,  String postData, int timeout) {

		String result = "";

		OutputStream out = null;
		BufferedReader reader = null;
		StringBuilder resultBuffer = new StringBuilder();
		String tempLine = null;
		// The body is converted with the platform default charset before the try block, so a null
		// postData throws NullPointerException to the caller. The resulting byte count also feeds
		// Content-Length.
		byte[] postDataBytes = postData.getBytes();
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setRequestMethod("POST");
			if (conn instanceof HttpsURLConnection) {
				SSLContext sslcontext = createSslContext();
				if (null != sslcontext) {
					SSLSocketFactory socketFactory = sslcontext.getSocketFactory();
					((HttpsURLConnection) conn).setSSLSocketFactory(socketFactory);
					((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
				}
			}
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// Both timeouts take the same value, in milliseconds.
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(postDataBytes.length));
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");

			conn.connect();

			out = conn.getOutputStream();
			out.write(postDataBytes);
			out.close();

			InputStreamReader streamReader = null;
			try
			{
				// getInputStream throws for error status codes, which is why the error body is
				// tried next. If neither stream is available, the result stays empty.
				streamReader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			}catch(IOException e)
			{
				// the error stream is null when the server sent no body
				InputStream errorStream = conn.getErrorStream();
				if (errorStream != null)
				{
					streamReader = new InputStreamReader(errorStream, "UTF-8");
				}
			}

			if (streamReader != null)
			{
				reader = new BufferedReader(streamReader);
				// readLine strips line breaks, so "a\nb" comes back as "ab".
				while ((tempLine = reader.readLine()) != null) {
					resultBuffer.append(tempLine);
				}
			}

			result = resultBuffer.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.i("HttpHandler", "e an error occured, because "+e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("HttpHandler", "ioe an error occured, because "+e.toString());
		} 
		Log.i("HttpHandler", result);
		return result;
	}

    public static SSLContext createSslContext()
    {
        SSLContext sc = null;
        try {
            // A null return leaves the connection on its default socket factory and hostname
            // verifier.
            sc = SSLContext.getInstance("SSL");
            // platform default trust managers
            sc.init(null, null, new SecureRandom());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sc;
    }
}
