/*
 * Fetches the body of one HTTP GET or POST on a task handed to TaskRunner and reports through
 * ByteSink callbacks. ConnectTask builds the URL, picks a system proxy, sends the request and
 * reads exactly Content-Length bytes in 8 KiB chunks. It calls writeRange for progress, then write
 * with the whole body, or flush on any failure. HttpRequest3 is itself such a sink: its callbacks
 * store progress and result and move state from -3 through -2 to 0 on success, or to -1 on
 * failure, for callers to poll. The static fetch methods use an outside sink or a no-op one.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.util.List;

public final class HttpRequest3 implements ByteSink {
    private int state = -3;
    private int total;
    private int progress;
    private byte[] result;
    private ConnectTask task;

    static {
        // Turns off redirect following for HttpURLConnection across the JVM, so a 3xx reply
        // reaches the status check in run and counts as a failure.
        HttpURLConnection.setFollowRedirects(false);
    }

    public HttpRequest3(String httpUrl) {
        System.out.println("Create connect httpURL=" + httpUrl);
        this.task = new ConnectTask(httpUrl, this);
    }

    public static void fetch(String url, ByteSink sink) {
        ConnectTask task = new ConnectTask(url, sink);
        TaskRunner.submit(task);
    }

    public static void fetch(String url) {
        ByteSink sink = new NoopCallback();
        ConnectTask task = new ConnectTask(url, sink);
        TaskRunner.submit(task);
    }

    /**
     * Enables system proxies for the whole process, then returns the first proxy the default
     * selector lists with an address; DIRECT has none and is skipped. Any exception, such as a
     * malformed URI, yields null and thus a direct connection.
     */
    public static Proxy findProxy(String name) {
        try {
            System.setProperty("java.net.useSystemProxies", "true");
            List<Proxy> list = ProxySelector.getDefault().select(new URI(name));
            for (int i = 0; i < list.size(); i++) {
                Proxy pr = list.get(i);
                if (pr.address() != null)
                    return pr;
            }
        } catch (Exception e) {
        }


        return null;
    }

    /**
     * The first argument becomes the task's parameter string, not a new address: a GET appends it
     * to the URL given at construction, a POST sends it as the UTF-8 body.
     */
    public void submit (String url, boolean post) {
        System.out.println("args=" + url + " post=" + post);
        task.setParams(url, post);
        TaskRunner.submit(task);
    }

    public void submitBody(String url, byte[] body) {
        task.setBody(url, body);
        TaskRunner.submit(task);
    }

    // releases the task's connection and stream
    public void start() {
        task.release();
    }

    @Override
    public void writeRange(int progress, int total) {
        state = -2;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public void flush() {
        state = -1;
    }

    @Override
    public void write(byte[] data) {
        result = data;
        state = 0;
    }

    public int getTotal() {
        return total;
    }

    public int getProgress() {
        return progress;
    }

    public byte[] getResult() {
        return result;
    }

    public int getState() {
        return state;
    }

    static class NoopCallback implements ByteSink {
        private NoopCallback() {
        }

        @Override
        public void writeRange(int progress, int total) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void write(byte[] data) {
        }
    }

    static class ConnectTask implements Runnable {
        private String url;
        private String params;
        private byte[] body;
        private HttpURLConnection connection;
        private InputStream inputStream;
        private ByteSink callback;
        private Proxy proxy;
        private boolean isPost;

        public ConnectTask(String url, ByteSink cb) {
            this.url = url;
            callback = cb;
            this.proxy = findProxy(url);
        }

        public void setParams(String params, boolean post) {
            this.params = params;
            isPost = post;
        }

        public void setBody(String params, byte[] body) {
            this.params = params;
            this.body = body;
            isPost = true;
        }

        @Override
        public void run() {
        	if ((!isPost || body != null) && params != null) {
                if (url.lastIndexOf("?") == -1) {
                    url = url + "?" + params;
                } else {
                    url = url + "&" + params;
                }
            }
            System.out.println(url);
            try {
                if (proxy != null)
                    connection = (HttpURLConnection) new URL(url).openConnection(proxy);
                else
                    connection = (HttpURLConnection) new URL(url).openConnection();

                connection.setRequestProperty("ContentType", "multipart/form-data");
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setUseCaches(false);
                connection.setDoInput(true);

                if (isPost && (params != null || body != null)) {
                    body = body == null ? params.getBytes("utf-8") : body;
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                    connection.connect();
                    OutputStream ops = connection.getOutputStream();
                    ops.write(body);
                    ops.close();
                } else {
                    connection.setRequestMethod("GET");
                    connection.connect();
                }

                // A status other than 200, and a length of -1 when the server gives none, are
                // thrown as exceptions so the catch block reports them through flush.
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new RuntimeException();
                }
                int len = connection.getContentLength();
                if (len < 0) {
                    throw new RuntimeException();
                }
                callback.writeRange(0, len);
                inputStream = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int offset = 0;
                int recv = 0;
                // Never requests more than remains: for len 20000 the requests are 8192, 8192 and
                // 3616 bytes. A read of 0 loops again; end of stream before len bytes is a
                // failure.
                while (offset < len) {
                    recv = inputStream.read(chunk, 0, Math.min(chunk.length, len - offset));
                    if (recv >= 0) {
                        buffer.write(chunk, 0, recv);
                        offset += recv;
                        callback.writeRange(offset, len);
                    } else {
                        throw new RuntimeException();
                    }
                }
                callback.write(buffer.toByteArray());

            } catch (Exception e) {
                // Any exception in the try block, including one thrown by a sink callback, ends in
                // one flush call.
                callback.flush();
            } finally {
                release();
            }
        }


        public void release() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
                inputStream = null;
            }
        }
    }
}
