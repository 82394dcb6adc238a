package unnamed;

/**
 * Encoding holder that notifies listeners when the encoding changes.
 */
public class EncodingSetter extends ObservableEncoding
{
    public void setEncoding(SpecialMessageType encoding)
    {
        // Dispatches only when the value differs; repeating it is silent.
        if (this.encoding != encoding)
        {
            this.encoding = encoding;
            dispatch(this);
        }
    }
}
