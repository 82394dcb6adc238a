/*
 * Sends a form-encoded HTTP POST and returns the response body as one string, or null when the
 * request fails. For HTTPS it installs a socket factory from createSslContext and a hostname
 * verifier. The verifier passes only names that the platform verifier accepts and that are on a
 * fixed allow-list. The trust manager checks the leaf certificate's dates, then hands the chain to
 * the platform trust store. Both checks must pass for a connection to proceed.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpPoster2 {

    /**
     * timeOutMS is used for both the connect and read timeouts. The result is the body lines
     * joined without separators, an empty string if no response stream could be opened, or null if
     * any other step throws.
     */
    public static String post(String urlstr, String str, int timeOutMS) {
        Log.d("SdkInvoker", "HttpHandler post : " + urlstr + " and post data is : " + str);
        String a = str;
        // Bytes in the platform charset. Their count is also sent as Content-Length, so the header
        // matches what is written.
        byte[] stream = a.getBytes();
        HttpURLConnection conn = null;
        String strResponse = null;

        try {
            final URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            if(conn instanceof HttpsURLConnection) {
                SSLContext sslContext = createSslContext();
                // If building the context failed, the connection keeps the platform's default
                // socket factory and hostname verifier.
                if(sslContext != null) {
                    SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Per HttpURLConnection, a value of 0 means waiting without limit.
            conn.setConnectTimeout(timeOutMS);
            conn.setReadTimeout(timeOutMS);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(stream.length));
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body is written and its stream closed before the response is read, which is when
            // the request is actually completed.
            conn.connect();
            OutputStream outStream = conn.getOutputStream();
            outStream.write(stream);
            outStream.close();
            StringBuilder response = new StringBuilder();
            InputStreamReader isr = null;
            try {
                // getInputStream throws for error status codes. That is caught here, which leaves
                // isr null and the response empty rather than failing the call.
                isr = new InputStreamReader(conn.getInputStream(), "UTF-8");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                if (isr != null) {
                    BufferedReader reader = new BufferedReader (isr);
                    response = new StringBuilder();
                    String line = "";
                    // Line terminators are dropped, so a multi-line body comes back as one joined
                    // line. An exception while reading falls to the outer catch and yields null.
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                }
            }

            strResponse = response.toString();
            Log.d("sdki", "post:str:" + strResponse);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResponse;
    }

    private static HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String s, SSLSession sslSession) {
            // Both conditions are required: standard hostname matching against the certificate,
            // and an exact, case-insensitive match with one of the listed hosts.
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession) && (s.equalsIgnoreCase("login-us-h2.title-one.example") ||
                    s.equalsIgnoreCase("ca-us-h2.title-one.example") ||
                    s.equalsIgnoreCase("src-us-h2.title-one.example") ||
                    s.equalsIgnoreCase("pay-us-h2.title-one.example") ||
                            s.equalsIgnoreCase("ca.h5-test.publisher.example") ||
                           s.equalsIgnoreCase("support.studio.example") ||
                           s.equalsIgnoreCase("nacdn.title-one.example") ||
                            s.equalsIgnoreCase("na-cdn-v2.title-two.example") ||
                            s.equalsIgnoreCase("login-us-v2.title-two.example") ||
                            s.equalsIgnoreCase("gate-us-v2.title-two.example") ||
                            s.equalsIgnoreCase("app.adjust.com"));
        }
    };

    /**
     * Builds a TLS context whose only trust manager adds a date check on top of the platform trust
     * store. It returns null if any step throws.
     */
    public static SSLContext createSslContext() {
        SSLContext context = null;
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default trusted certificates.
            factory.init((KeyStore) null);
            // the platform trust store still has to accept the server chain
            final X509TrustManager systemManager = (X509TrustManager) factory.getTrustManagers()[0];
            context = SSLContext.getInstance("SSL");
            TrustManager manager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] arg0, String arg1) {

                }

                @Override
                public void checkServerTrusted(X509Certificate[] certificates, String arg1) throws CertificateException {
                    // Only the first (leaf) certificate's validity dates are checked here. An
                    // expired or not-yet-valid leaf is rejected with a generic message before the
                    // chain check runs.
                    X509Certificate cert = certificates[0];
                    try {
                        cert.checkValidity();
                    } catch (Exception e) {
                        throw new CertificateException("Certificate not valid or trusted.");
                    }
                    // Path building and trust-anchor checks are left to the platform manager,
                    // which throws CertificateException when the chain is not trusted.
                    systemManager.checkServerTrusted(certificates, arg1);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };
            context.init(null, new TrustManager[]{manager}, new SecureRandom());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return context;
    }


}
