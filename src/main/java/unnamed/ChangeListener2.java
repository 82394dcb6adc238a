package unnamed;

/**
 * Receives change notifications.
 */
public interface ChangeListener2
{
    /**
     * Notifiers in this package pass themselves as the object.
     */
    void onChanged(Object object);
}
