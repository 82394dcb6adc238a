/*
 * Holds an encoding that starts as NONE and, once attached, sends itself to the listener as
 * current state.
 */
package unnamed;

/**
 * Tracks the encoding of message objects.
 */
public class ObservableEncoding extends ChangeNotifier
{
    protected SpecialMessageType encoding = SpecialMessageType.NONE;

    public SpecialMessageType getEncoding()
    {
        return encoding;
    }

    @Override
    protected void publish()
    {
        dispatch(this);
    }
}
