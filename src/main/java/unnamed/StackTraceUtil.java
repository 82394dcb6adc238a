/*
 * Renders a Throwable's full printed stack trace, causes included, into a string. If printing
 * throws, the result is an empty string; this includes a null argument, whose NullPointerException
 * is caught.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {
    public static String stackTraceToString(Throwable t) {
        String message;
        try {
            StringWriter stringBuffer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringBuffer);
            t.printStackTrace(printWriter);
            message = stringBuffer.toString();
            printWriter.close();
            return message;
        } catch (Exception tr) {
            message = "";
        }

        return message;
    }
}
