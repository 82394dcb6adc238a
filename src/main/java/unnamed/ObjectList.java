/*
 * Growable array list of objects: size counts the used slots of elements, removals shift later
 * entries down and null the freed slot, and sort is a bottom-up merge sort staging merged entries
 * in a scratch array.
 */
package unnamed;

public final class ObjectList {

    private Object[] elements;

    private int      size;

    public ObjectList() {

        this(8);
    }

    public ObjectList(int capacity) {

        elements = new Object[capacity];
    }

    public void add(Object e) {

        ensureCapacity(size + 1);
        elements[size++] = e;
    }

    public void append(Object e) {

        this.add(e);
    }

    public Object get(int i) {

        return elements[i];
    }

    public void set(int i, Object value) {

        elements[i] = value;
    }

    public void insert(int i, Object value) {

        // Any index at or past size appends, so insert never leaves gaps.
        if (i >= size) {
            this.add(value);
        } else {
            ensureCapacity(size + 1);
            int cut = size - i;
            if (cut > 0) {
                System.arraycopy(elements, i, elements, i + 1, cut);
            }
            elements[i] = value;
            size++;
        }
    }

    public Object removeFirst() {

        return removeAt(0);
    }

    public Object removeLast() {

        return removeAt(size - 1);
    }

    public Object remove(Object value) {

        int i = indexOf(value);

        // Returns null when value is absent.
        return i >= 0 ? removeAt(i) : null;
    }

    public Object removeAt(int i) {

        // cut counts the entries after i; for the last index it is 0 and that element is returned
        // without shifting.
        int cut = size - i - 1;
        Object result;
        if (cut > 0) {
            result = elements[i];
            System.arraycopy(elements, i + 1, elements, i, cut);
        } else {
            result = elements[size - 1];
        }
        // Nulling the vacated slot drops the list's reference to the removed entry.
        elements[--size] = null;

        return result;
    }

    public int size() {

        return size;
    }

    public int indexOf(Object value) {

        for (int i = 0; i < size; i++) {
            // equals is called on the stored element, so entries scanned must be non-null.
            if (elements[i].equals(value)) {
                return i;
            }
        }

        return -1;
    }

    public void clear() {

        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = 0;
    }

    public void ensureCapacity(int min) {

        int capacity = elements.length;

        if (min > capacity) {
            Object[] old = elements;
            // Growth example: capacity 8 grows to 13; if min exceeds that, min is used.
            int newCapacity = (capacity * 3) / 2 + 1;
            elements = new Object[newCapacity >= min ? newCapacity : min];
            System.arraycopy(old, 0, elements, 0, size);
        }
    }

    public Object last() {

        return get(size - 1);
    }

    public void swap(int a, int b) {

        Object d = elements[a];
        elements[a] = elements[b];
        elements[b] = d;
    }

    /**
     * Merged entries are staged in this static array, which every ObjectList shares.
     */
    private static Object[] p = new Object[4096];

    public void sort(int min, int max, BinaryMatcher comparator) {

        // Only max - min is used: positions run from 0 to that length, merging runs of width 1, 2,
        // 4 and so on.
        int len = max - min;
        for (int size = 1; size < len; size *= 2) {
            for (int left = 0; left < len - size; left += size * 2) {
                int mid = left + size;
                int right = mid + size;
                if (right > len) {
                    right = len;
                }
                int k = 0;
                int i = left;
                int j = mid;
                while (i < mid && j < right) {
                    // When matches is false the left element is taken, so entries from the left
                    // run go first on a non-match.
                    p[k++] = comparator.matches(elements[i], elements[j]) ? elements[j++] : elements[i++];
                }
                // the rest of the left run moves right below the unmerged part of the right run
                int end = mid;
                while (i < end) {
                    elements[--j] = elements[--end];
                }
                // the merged part is written back below it
                while (k > 0) {
                    elements[--j] = p[--k];
                }
            }
        }
    }// sort

}
/** EOF **/
