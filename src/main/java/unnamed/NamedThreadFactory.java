/*
 * Creates plain threads named HS-<pool>-t-<n>, where n counts from 1 for each factory. The atomic
 * counter keeps names unique when threads are created concurrently.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger(1);
    private final String poolName;

    public NamedThreadFactory(String poolName) {
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        String name = "HS-" + this.poolName + "-t-" + this.threadCount.getAndIncrement();
        return new Thread(runnable, name);
    }
}
