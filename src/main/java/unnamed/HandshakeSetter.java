package unnamed;

/**
 * Handshake holder that notifies listeners on every update.
 */
public class HandshakeSetter extends ObservableHandshake
{
    /**
     * Unlike the other setters, dispatches on every call, even when unchanged.
     */
    public void setHandshake(Notice handshake)
    {
        this.handshake = handshake;
        dispatch(this);
    }

    public void setOpen(boolean open)
    {
        this.open = open;
        dispatch(this);
    }
}
