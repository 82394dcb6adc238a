/*
 * Holds reading and writing flags, both starting true, and publishes itself to the listener when
 * one attaches.
 */
package unnamed;

public class StateHolder extends ChangeNotifier
{
    protected boolean reading = true;

    protected boolean writing = true;
    protected boolean state;

    public boolean getWriting()
    {
        return writing;
    }

    public boolean getReading()
    {
        return reading;
    }

    @Override
    protected void publish()
    {
        dispatch(this);
    }
}
