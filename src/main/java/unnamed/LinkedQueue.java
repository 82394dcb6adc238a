package unnamed;

/**
 * <code>LinkedQueue</code> is a queue implemented through a double linked list.
 */
public class LinkedQueue
{
    /**
     * Sentinel node: header.previous is the first element and header.next is the last. An empty
     * queue links the header to itself.
     */
    protected Node header = new Node(null, null, null);

    protected int size = 0;


    public LinkedQueue()
    {
        super();
        header.previous = header.next = header;
    }


    public int getSize()
    {
        return size;
    }


    /**
     * Returns the element at the specified position in this queue.
     *
     * @param index The index of the element to return
     * @return The element at the specified position in this queue
     */
    public Object get(int index)
    {
        Node result = nodeAt(index);
        return result.value;
    }


    /**
     * Adds the specified element to this queue.
     * <p>
     * This method is implemented in constant time.
     *
     * @param obj The element to add
     */
    public void add(Object obj)
    {
        // Inserting after the last element appends at the end.
        insertAfter(obj, header);
    }


    /**
     * Removes and returns the element at the end of this queue.
     * This method is implemented in constant time.
     *
     * @return The element removed from this queue
     */
    public Object removeLast()
    {
        // header.next is the last element. On an empty queue that is the header itself, and unlink
        // then throws.
        return unlink(header.next);
    }


    /**
     * Inserts the specified element into this queue after
     * the specified queue node.
     * <p>
     * This method is implemented in constant time.
     *
     * @param e The element to add
     * @param n The node that becomes the previous node of the new element
     * @return The new inserted queue node
     */
    protected Node insertAfter(Object e, Node n)
    {
        // The new node goes between n and n.next.
        Node result = new Node(e, n, n.next);
        result.next.previous = result;
        result.previous.next = result;
        size++;

        return result;
    }


    /**
     * Removes the element at the specified position in this queue.
     * <p>
     * This method is implemented in linear time.
     *
     * @param index The index of the element to remove
     * @return The element that was removed from the queue
     */
    public Object remove(int index)
    {
        Node n = nodeAt(index);
        return unlink(n);
    }


    /**
     * Removes all elements from this queue. The queue
     * will be empty after this method returns.
     * <p>
     * This method is implemented in linear time.
     */
    public void clear()
    {
        // Each node is cleared while walking, which breaks references between removed nodes. The
        // successor is saved before its links are nulled.
        Node node = header.previous;

        while (node != header) {
            Node next = node.previous;

            node.next = null;
            node.previous = null;
            node.value = null;

            node = next;
        }

        header.previous = header;
        header.next = header;
        size = 0;
    }


    /**
     * Adds the specified element to this queue.
     * <p>
     * This method is implemented in constant time.
     *
     * @param e The element to add
     */
    public void addFirst(Object e)
    {
        // Inserting after the header makes the element the new first.
        insertAfter(e, header.previous);
    }


    /**
     * Returns the indexed entry.
     *
     * @param index The index into the LinkedQueue of the node to be returned
     * @return The indexed entry
     */
    protected Node nodeAt(int index)
    {
        Node n = header;

        // The walk starts from whichever end is nearer. Indices count from the previous side, and
        // no range check is done, so an index outside 0 to size-1 wraps through the header.
        if (index >= size >> 1) {
            for (int i = size; i > index; i--) {
                n = n.next;
            }
        } else {
            for (int i = 0; i <= index; i++) {
                n = n.previous;
            }
        }

        return n;
    }


    /**
     * Removes and returns the element at the beginning the queue.
     * <p>
     * This method is implemented in constant time.
     *
     * @return The element removed from the queue
     */
    public Object removeFirst()
    {
        return unlink(header.previous);
    }


    /**
     * Unlinks the specified node.
     *
     * @param node Node to unlink
     * @return The unlinked value
     */
    protected Object unlink(Node node)
    {
        // The header is the only node whose removal is refused. This is how an empty queue is
        // detected.
        if (node == header) {
            throw new RuntimeException("The queue is empty");
        }
        // The unlinked node keeps its own links and value, so a stale node reference still points
        // into the list.
        node.next.previous = node.previous;
        node.previous.next = node.next;

        size--;

        return node.value;
    }


    public final class Node
    {
        public Object value;

        public Node previous;

        public Node next;


        /**
         * Constructs a Node with the given neighbours.
         *
         * @param value The element stored at this node
         * @param previous The node before this node
         * @param next The node after this node
         */
        public Node(Object value, Node previous, Node next)
        {
            super();

            this.value    = value;
            this.previous = previous;
            this.next     = next;
        }
    }
}
