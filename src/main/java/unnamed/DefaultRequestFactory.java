/*
 * Performs one blocking HTTP exchange per createRequest call: it opens a connection to the
 * request's URL, applies method, timeout and headers, writes a body for POST, PUT and multipart
 * requests, then reads the status, body text and headers into an ApiResponse. POST and PUT bodies
 * are UTF-8 text, and multipartBody builds a multipart body in memory, including the whole file.
 * Any IOException surfaces as an ApiException, and once a connection is opened it is disconnected
 * on every path.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends requests over HttpURLConnection. A multipart request sends its form parts and the file at
 * its "filePath" part, whose content type the request carries in place of a boundary.
 */
public class DefaultRequestFactory implements RequestFactory {
    /**
     * Fixed separator written before each part and, with trailing dashes, after the last one.
     */
    private static final String BOUNDARY = "*****";

    @Override
    public ApiResponse createRequest(HttpRequest2 request) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setRequestMethod(request.method.name());
            // The same timeout in milliseconds limits both connecting and each read.
            connection.setConnectTimeout(request.timeout);
            connection.setReadTimeout(request.timeout);
            for (NameValuePair header : request.params) {
                connection.setRequestProperty(header.name, header.value);
            }
            byte[] body = null;
            if (request instanceof PostRequest2) {
                body = ((PostRequest2) request).body.getBytes("UTF-8");
            } else if (request instanceof PutRequest2) {
                body = ((PutRequest2) request).body.getBytes("UTF-8");
            } else if (request instanceof MultipartRequest) {
                body = multipartBody((MultipartRequest) request);
            }
            // GET and other requests leave body null, so no output stream is opened for them.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null and then
            // gives an empty body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : new String(readAll(in), "UTF-8");
            List<NameValuePair> headers = new ArrayList<>();
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                // The null key holds the status line and is skipped, and only the first value of a
                // repeated header is kept.
                if (field.getKey() != null && !field.getValue().isEmpty()) {
                    headers.add(new NameValuePair(field.getKey(), field.getValue().get(0)));
                }
            }
            return new ApiResponse(status, text, headers);
        } catch (IOException e) {
            throw ApiException.wrap(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private byte[] multipartBody(MultipartRequest request) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> part : request.formParts.entrySet()) {
            // Every form part except filePath becomes a text part; filePath only names the file to
            // upload.
            if (!"filePath".equals(part.getKey())) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
                        + "\"\r\n\r\n" + part.getValue() + "\r\n").getBytes("UTF-8"));
            }
        }
        // The request must carry a filePath part, and that file is sent as the screenshot part
        // after being read fully into memory.
        File file = new File(request.formParts.get("filePath"));
        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"screenshot\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + request.boundary + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            out.write(readAll(in));
        } finally {
            in.close();
        }
        // The closing delimiter ends the body after the file bytes.
        out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
