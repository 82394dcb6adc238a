/*
 * Adds a hash index from each element to its queue node, so get finds a node directly and moves it
 * to the tail, leaving less recently read elements nearer the front. The insertAfter, unlink and
 * clear overrides keep the index in step with the list.
 */
package unnamed;

public final class LruMap extends LinkedQueue {

    private ObjectHashMap index;

    public LruMap() {

        this(256);
    }

    public LruMap(int initial) {

        index = new ObjectHashMap(initial);
    }

    @Override
    protected Node insertAfter(Object element, Node p) {

        final Node node = super.insertAfter(element, p);
        index.put(element, node);

        return node;
    }

    @Override
    protected Object unlink(Node node) {

        index.remove(node.value);

        return super.unlink(node);
    }

    @Override
    public void clear() {

        index.clear();
        super.clear();
    }

    public Object get(Object value) {

        Object result;
        Node node = (Node) index.get(value);
        if (node == null) {
            result = null;
        } else {
            // A node whose next is header is already last and needs no relinking.
            if (node.next != header) {
                // move node to end:
                node.next.previous = node.previous;
                node.previous.next = node.next;

                node.previous = header.previous;
                node.previous.next = node;

                node.next = header;
                header.previous = node;
            }
            result = node.value;
        }

        return result;
    }

}
/** EOF **/
