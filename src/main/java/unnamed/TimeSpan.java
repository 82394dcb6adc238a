/*
 * Immutable pair of a length and a TimeUnit, used to pass durations such as a counter window or
 * timeout.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public class TimeSpan
{
    public final long duration;
    public final TimeUnit unit;

    private TimeSpan(long duration, TimeUnit unit)
    {
        this.duration = duration;
        this.unit = unit;
    }

    /**
     * Values are not checked, so zero or negative lengths are kept as given.
     */
    public static TimeSpan of(long duration, TimeUnit unit) { return new TimeSpan(duration, unit); }

    @Override
    public String toString()
    {
        // Uses the unit's enum name, so TimeSpan.of(5, TimeUnit.SECONDS) prints "5 SECONDS".
        return duration + " " + unit;
    }
}
