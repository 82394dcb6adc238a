package unnamed;

/**
 * Reading and writing flags that notify listeners when they change.
 */
public class Toggles extends StateHolder
{
    public void setReading(boolean reading)
    {
        // Dispatches only on a real change, so setting the same value is silent.
        if (reading != this.reading)
        {
            this.reading = reading;
            dispatch(this);
        }
    }

    public void setWriting(boolean writing)
    {
        if (writing != this.writing)
        {
            this.writing = writing;
            dispatch(this);
        }
    }
}
