/*
 * Builds a Filter that accepts Message3 records created at or after the given millisecond time; a
 * record created at exactly that time passes.
 */
package unnamed;

public class TimeFilters {

    public static Filter<Message3> afterTime(final long time) {
        return new Filter<Message3>() {

            @Override
            public boolean accept(Message3 record) {
                return record.getCreatedMillis() >= time;
            }
        };
    }
}
