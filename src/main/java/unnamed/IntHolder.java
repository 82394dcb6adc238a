package unnamed;

/**
 * <code>IntHolder</code> is a mutable holder for an <code>int</code> value.
 */
public final class IntHolder
{
    public int value;


    /**
     * Constructs a new <code>IntHolder</code> using the specified <code>int</code> as value.
     * 
     * @param value The value to wrap in a new <code>IntHolder</code> instance
     */
    public IntHolder(int value)
    {
        super();
        this.value = value;
    }


    /**
     * Returns this so calls can be chained.
     */
    public IntHolder setValue(int value)
    {
        this.value = value;
        return this;
    }


    @Override
    public boolean equals(Object obj)
    {
        // Equality is by value alone. hashCode returns the same value, so equal holders hash
        // equally even after being mutated.
        return obj instanceof IntHolder && ((IntHolder) obj).value == this.value;
    }


    @Override
    public int hashCode()
    {
        return value;
    }
}
