/*
 * Queue whose offer and remove work at the head, so a thread pool using it runs the newest task
 * first.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingDeque;

class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {
    @Override
    public boolean offer(T runnable) {
        return super.offerFirst(runnable);
    }

    @Override
    public T remove() {
        return super.removeFirst();
    }
}
