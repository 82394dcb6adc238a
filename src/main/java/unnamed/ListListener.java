/*
 * Receives notifications of items added to or replaced in a list.
 */
package unnamed;

import java.util.Collection;

public interface ListListener<T>
{
    void onReplaced(T item);
    void onAdded(T item);
    void onAddedAll(Collection<? extends T> items);
}
