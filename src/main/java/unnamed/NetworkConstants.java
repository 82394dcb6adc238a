/*
 * Static defaults for the base URL, buffer size, retry count and config path. None of them is
 * final.
 */
package unnamed;

public class NetworkConstants {
    public static String baseUrl = "https://";
    public static int bufferSize = 4096;
    public static int maxRetries = 8;
    public static String configPath = "/config/";
}
