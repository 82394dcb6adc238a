package unnamed;

/**
 * <code>IntList</code> is a dynamic list of primitive <code>int</code> values.
 * It will grow automatically.
 *
 * @see java.util.List
 */
public final class IntList
{
    private int[] data;

    private int size;


    public IntList()
    {
        this(16);
    }


    /**
     * Constructs an <code>IntList</code> with the specified initial capacity.
     * The capacity must be nonnegative.
     *
     * @param capacity The initial data capacity
     */
    public IntList(int capacity)
    {
        super();
        if (capacity < 0) {
            throw new RuntimeException("Capacity cannot be negative");
        }

        data = new int[capacity];
    }


    public int get(int index)
    {
        // Indexes the backing array and not size, so indices from size up to capacity return stale
        // or zero values without error.
        return data[index];
    }


    public void clear()
    {
        // Old values stay in the array and are overwritten by later adds.
        size = 0;
    }


    public int getSize()
    {
        return size;
    }


    public void ensureCapacity(int capacity)
    {
        int oldCapacity = data.length;
        if (capacity > oldCapacity) {
            int[] oldData = data;
            // Growth is about 1.5 times plus one, for example 16 becomes 25. When a larger
            // capacity is requested, that value is used instead. The plus one also lets a capacity
            // of 0 grow.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            data = new int[(newCapacity >= capacity) ? newCapacity : capacity];
            System.arraycopy(oldData, 0, data, 0, size);
        }
    }


    public void set(int index, int value)
    {
        data[index] = value;
    }


    public void add(int value)
    {
        ensureCapacity(size + 1);
        data[size++] = value;
    }
}
