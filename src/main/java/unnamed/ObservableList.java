/*
 * ArrayList that tells an optional ListListener about additions through add and addAll, and about
 * replacements through replace. The listener is called after the list has changed, and only when
 * the change took place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ObservableList<T> extends ArrayList<T>
{
    private ListListener<T> listener;

    public ObservableList() { }

    public ObservableList(List<T> items)
    {
        super(items);
    }

    public void setListener(ListListener<T> listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean add(T item)
    {
        final boolean modified = super.add(item);
        if (modified && listener != null)
        {
            listener.onAdded(item);
        }

        return modified;
    }

    @Override
    public boolean addAll(Collection<? extends T> items)
    {
        final boolean modified = super.addAll(items);
        if (modified && listener != null)
        {
            // The listener gets the caller's collection, not the new range of this list.
            listener.onAddedAll(items);
        }

        return modified;
    }

    public void prependAll(Collection<? extends T> items)
    {
        // Goes to the superclass directly, so the listener is not told about the inserted items.
        super.addAll(0, items);
    }

    public T replace(int index, T value)
    {
        final T replaced = super.set(index, value);
        // Notification depends on the old element being non-null, so putting a value over a null
        // slot does not notify. The listener gets the new value, and the old one is returned.
        if (replaced != null && listener != null)
        {
            listener.onReplaced(value);
        }

        return replaced;
    }
}
