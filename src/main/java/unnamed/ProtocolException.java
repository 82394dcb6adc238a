package unnamed;

public class ProtocolException extends DialogBaseException
{
    /**
     * Keep fixed so serialized instances stay compatible.
     */
    static final long serialVersionUID = 1L;

    /**
     * Constructs a new {@code ProtocolException} with {@code null} as its detail message.
     */
    public ProtocolException()
    {
    }

    /**
     * Constructs a new {@code ProtocolException} with the specified detail message.
     *
     * @param  message
     *         The detail message
     */
    public ProtocolException(String message)
    {
        super(message);
    }
}
