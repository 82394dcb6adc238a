/*
 * Renders a throwable's printed stack trace into a String through a StringWriter, and returns an
 * empty string if printing throws, for example when tr is null.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

    /**
     * 将tr转化为字符串
     */
    public static String stackTraceToString(Throwable tr) {
        try {
            final StringWriter result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            tr.printStackTrace(printWriter);
            String stacktraceAsString = result.toString();
            printWriter.close();
            return stacktraceAsString;
        } catch (Exception e) {
            return "";
        }
    }
}
