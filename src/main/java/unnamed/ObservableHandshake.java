/*
 * Holds handshake data and an open flag that starts true, and publishes itself to the listener
 * when attached.
 */
package unnamed;

/**
 * Tracks the state of the handshake during socket upgrades.
 */
public class ObservableHandshake extends ChangeNotifier
{
    protected Notice handshake;

    protected boolean open = true;

    public Notice getHandshake()
    {
        return handshake;
    }

    public String getResourceDescriptor()
    {
        // Returns an empty string when either the handshake or its label is null, so callers never
        // get null.
        return handshake == null ? "" : handshake.label == null ? "" : handshake.label;
    }

    public boolean isOpen()
    {
        return open;
    }

    @Override
    protected void publish()
    {
        dispatch(this);
    }
}
