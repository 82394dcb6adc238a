/*
 * Sends a JSON POST over HttpURLConnection and returns the response body as a string. post writes
 * msg as the body and puts the json argument into an Upload-Json header built by
 * ReportUtil.buildEnvelope. It reads the reply through readString, which uses readBytes. A non-200
 * status, a malformed URL or an I/O failure gives an empty string instead of an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpHandler2 {

    /**
     * timeout is in milliseconds and is used for both connect and read. msg must not be null:
     * getBytes runs before the try block, so a null would throw instead of returning empty.
     */
    public static String post(String path, String msg, String json, int timeout) {
        SdkLog.logInfo("HttpHandler", "HttpHandler post : " + path + " and post data is : " + msg);
        String result = "";
        byte[] data = msg.getBytes();
        try {
            URL url = new URL(path);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //允许对外输出数据
            conn.setDoOutput(true);
            //禁止缓存
            conn.setUseCaches(false);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // The length is the byte count of msg computed above, so it matches exactly what is
            // written to the stream.
            conn.setRequestProperty("Content-Length", String.valueOf(data.length));
            conn.setRequestProperty("Content-Type", "application/json");
            conn.addRequestProperty("Upload-Json", ReportUtil.buildEnvelope(json));

            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(data);
            outputStream.close();

            // getResponseCode completes the exchange. Any status other than 200, including other
            // 2xx codes, returns the empty string without reading the body.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SdkLog.logInfo("HttpHandler", "HTTP result code : " + code);
                return result;
            }

            InputStream inputStream = conn.getInputStream();
            result = readString(inputStream);
            SdkLog.logInfo("HttpHandler", "HTTP result : " + result);
        } catch (MalformedURLException e) {
            SdkLog.logError("HttpHandler", "an error occured, because " + e.toString());
        } catch (IOException e) {
            SdkLog.logError("HttpHandler", "an error occured, because " + e.toString());
        }

        return result;
    }

    private static String readString(InputStream inputStream) throws IOException {
        byte[] data = readBytes(inputStream);
        // Bytes are decoded with the platform default charset.
        return new String(data);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. The input stream itself is not
     * closed here.
     */
    private static byte[] readBytes(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int len = 0;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inputStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        return bos.toByteArray();
    }
}
