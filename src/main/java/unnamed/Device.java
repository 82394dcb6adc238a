/*
 * Reads the device's 12/24-hour clock preference and the default time zone's current offset.
 */
package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import java.util.TimeZone;

/**
 * The device's clock settings.
 */
public class Device {
    private final Context context;

    public Device(Context context) {
        this.context = context;
    }

    public boolean is24Hour() {
        return DateFormat.is24HourFormat(context);
    }

    /**
     * Offset from UTC in milliseconds at this moment, including any daylight saving in effect.
     */
    public long getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
