/*
 * Pairs a Counter with an integer filter. The Builder sends window, timeout, jitter, ratio and
 * capacity settings to a Counter.Builder and holds the filter, which defaults to acceptAll.
 * count(value) reads the counter's current value and returns it when the filter accepts value,
 * otherwise -100. The value argument only selects the result and is not added to the counter.
 */
package unnamed;

public class FilteredCounter
{
    public interface IntFilter
    {
        boolean accepts(int value);

        /**
         * Accepts every value not in HttpCodes.REPORTABLE_CODES, so a value in that set makes
         * count return -100.
         */
        public static final IntFilter excludeBlocked = new IntFilter()
        {
            @Override
            public boolean accepts(int value)
            {
                return !HttpCodes.REPORTABLE_CODES.contains(value);
            }
        };

        public static final IntFilter acceptAll = new IntFilter()
        {
            @Override
            public boolean accepts(int value)
            {
                return true;
            }
        };

        public static final IntFilter rejectAll = new IntFilter()
        {
            @Override
            public boolean accepts(int value)
            {
                return false;
            }
        };
    }

    /**
     * Built from the builder's own Counter.Builder, so every setting made on the FilteredCounter
     * builder applies to it.
     */
    private final Counter counter;
    private final IntFilter filter;

    FilteredCounter(Builder builder)
    {
        this.counter = new Counter(builder.counterBuilder);
        this.filter = builder.filter;
    }

    public void reset()
    {
        counter.reset();
    }

    /**
     * The counter is read before the filter is checked. With rejectAll, count(200) gives -100
     * whatever the counter holds, and with acceptAll it gives the counter's value.
     */
    public long count(int value)
    {
        final long cnt = counter.value();
        return filter.accepts(value) ? cnt : -100;
    }

    public static class Builder
    {
        final Counter.Builder counterBuilder = new Counter.Builder();
        /**
         * With no setFilter call, every value is accepted.
         */
        IntFilter filter = IntFilter.acceptAll;

        public Builder setFilter(IntFilter filter)
        {
            this.filter = filter;
            return this;
        }

        public Builder setWindow(TimeSpan window)
        {
            this.counterBuilder.setWindow(window);
            return this;
        }

        public FilteredCounter.Builder setTimeout(TimeSpan delay)
        {
            this.counterBuilder.setTimeout(delay);
            return this;
        }

        public Builder setJitter(float jitter)
        {
            this.counterBuilder.setJitter(jitter);
            return this;
        }

        public Builder setRatio(float ratio)
        {
            this.counterBuilder.setRatio(ratio);
            return this;
        }

        public Builder setCapacity(int capacity)
        {
            this.counterBuilder.setCapacity(capacity);
            return this;
        }

        public FilteredCounter build()
        {
            counterBuilder.build(); // result unused; the counter is created from the builder itself
            return new FilteredCounter(this);
        }
    }
}
