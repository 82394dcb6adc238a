/*
 * Wraps one SimpleDateFormat so that dates can be parsed and formatted from several threads, with
 * every use of the formatter run under the instance lock. The pattern, and optionally the locale
 * and time zone, are fixed at construction.
 */
package unnamed;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatter2
{
    private SimpleDateFormat formatter;

    public DateFormatter2(String formatPattern, String timeZone)
    {
        this.formatter = new SimpleDateFormat(formatPattern);
        // TimeZone.getTimeZone gives GMT for an ID it does not recognize, so a mistyped zone
        // quietly shifts the results instead of failing.
        this.formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
    }

    public DateFormatter2(String formatPattern, Locale locale)
    {
        // No zone is set here, so the JVM default time zone applies.
        this.formatter = new SimpleDateFormat(formatPattern, locale);
    }

    public DateFormatter2(String formatPattern, Locale locale, String timeZone)
    {
        this.formatter = new SimpleDateFormat(formatPattern, locale);
        this.formatter.setTimeZone(TimeZone.getTimeZone(timeZone));
    }

    /**
     * SimpleDateFormat keeps mutable state while it works, so parse and format share this lock.
     */
    synchronized
    public Date parse(String sdate) throws ParseException
    {
        // Parsing starts at the beginning of the string and may stop before its end, so trailing
        // text does not cause a ParseException.
        return this.formatter.parse(sdate);
    }

    synchronized
    public String format(Date date)
    {
        return this.formatter.format(date);
    }
}
