/*
 * Prints a line to standard output, prefixed with a zero-padded [HH:MM:SS] stamp built from the
 * millisecond count returned by ValueUtil.getTime().
 */
package unnamed;

import java.io.PrintStream;

/**
 * Logger3 - debug logging utility
 */
public final class Logger3
{
    // Print message with timestamp
    public static void log(String text)
    {
        int millis = ValueUtil.getTime();
        // For example 3,723,000 gives 1 hour, 2 minutes and 3 seconds, and hours wrap at 24.
        int hours = millis / 3600000 % 24;
        int minutes = millis / 60000 % 60;
        int seconds = millis / 1000 % 60;
        PrintStream out = System.out;
        String pattern = "[%02d:%02d:%02d] %s";
        Object[] args = new Object[] { 0, 0, 0, text };
        args[0] = Integer.valueOf(hours);
        args[1] = Integer.valueOf(minutes);
        args[2] = Integer.valueOf(seconds);
        String message = String.format(pattern, args);
        out.println(message);
    }
}
