package unnamed;

/**
 * States are declared in lifecycle order, from creation to full closure.
 */
public enum ReadyState
{
    CREATED,

    CONNECTING,

    /**
     * The connection has been established to a remote process.
     */
    OPEN,

    /**
     * The connection has been halted in one direction.
     */
    CLOSING,

    /**
     * The connection has been halted completely.
     */
    CLOSED
}
