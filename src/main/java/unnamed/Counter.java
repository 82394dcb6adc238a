/*
 * Computes retry delays from settings fixed by Builder. The defaults give 1 s to start, a 1 min
 * ceiling, doubling, no random spread and no attempt limit; reset starts the sequence over.
 */
package unnamed;

import java.util.Random;

/**
 * Exponential back-off: the first value is the window, each next one is jitter times the last,
 * at most the timeout, spread by +/- ratio at random; after capacity values it gives -100.
 * Values are in milliseconds.
 */
public class Counter {
    private final long base;
    private final long max;
    private final float multiplier;
    private final float spread;
    private final int capacity;
    private final Random random = new Random();
    private long current;
    private int attempts;

    public Counter(Builder builder) {
        // Both TimeSpans are turned into milliseconds once, here.
        this.base = builder.window.unit.toMillis(builder.window.duration);
        this.max = builder.timeout.unit.toMillis(builder.timeout.duration);
        this.multiplier = builder.jitter;
        this.spread = builder.ratio;
        this.capacity = builder.capacity;
        reset();
    }

    public void reset() {
        current = base;
        attempts = 0;
    }

    public long value() {
        // Checked before counting: with capacity 3, the fourth call returns -100 until reset.
        if (attempts >= capacity) {
            return -100;
        }
        attempts++;
        long value = current;
        // The cap applies to the next value. With defaults, the values are 1000, 2000, 4000 up to
        // 32000, then 60000, because 64000 is capped.
        current = Math.min(max, (long) (current * multiplier));
        double delta = spread * value;
        // Spread is around the uncapped current value: with ratio 0.1 and value 1000, delta is 100
        // and the result falls between 900 and 1100.
        return Math.round(value - delta + random.nextDouble() * 2 * delta);
    }

    public static class Builder {
        private TimeSpan window = TimeSpan.of(1, java.util.concurrent.TimeUnit.SECONDS);
        private TimeSpan timeout = TimeSpan.of(1, java.util.concurrent.TimeUnit.MINUTES);
        private float jitter = 2.0f;
        /**
         * Defaults to 0, so values are exact unless setRatio is called.
         */
        private float ratio;
        private int capacity = Integer.MAX_VALUE;

        public Builder setWindow(TimeSpan window) {
            this.window = window;
            return this;
        }

        public Builder setTimeout(TimeSpan timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setJitter(float jitter) {
            this.jitter = jitter;
            return this;
        }

        public Builder setRatio(float ratio) {
            this.ratio = ratio;
            return this;
        }

        public Builder setCapacity(int capacity) {
            this.capacity = capacity;
            return this;
        }

        public Counter build() {
            return new Counter(this);
        }
    }
}
