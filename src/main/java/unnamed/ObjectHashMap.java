/*
 * Maps non-null keys to non-null values using separate chaining in a power-of-two bucket array.
 * spread() mixes each key's hash and indexFor() masks it to pick a bucket. New entries are
 * prepended to their chain, and the table doubles once the entry count passes a threshold derived
 * from a load factor given in percent. keys() and values() each hand out one reusable iterator
 * that walks the buckets in index order and each chain from its head.
 */
package unnamed;

public final class ObjectHashMap {

    /**
     * Length is always a power of two, which indexFor relies on.
     */
    private Node[] buckets;
    private int size;
    /**
     * Load factor in percent, so 75 means resizing at three quarters full.
     */
    private int loadFactor;
    private int threshold;
    private MapView keyView;
    private MapView valueView;

    public ObjectHashMap() {
        this(16, 75);
    }

    public ObjectHashMap(int capacity) {
        this(capacity, 75);
    }

    public ObjectHashMap(int capacity, int loadFactor) {
        this.loadFactor = loadFactor;
        int cap;
        // Rounds capacity up to a power of two: 20 gives 32 buckets and a threshold of 32*75/100 =
        // 24, while a capacity of 0 or less gives 1 bucket and a threshold of 0.
        for (cap = 1; cap < capacity; cap <<= 1) {}
        threshold = cap * loadFactor / 100;
        buckets = new Node[cap];
    }

    private void resize(int newLength) {
        Node[] newBuckets = new Node[newLength];
        transfer(newBuckets);
        buckets = newBuckets;
        threshold = newLength * loadFactor / 100;
    }

    /**
     * Returns null when the key is absent; a null key fails with NullPointerException from
     * hashCode, and so do get, containsKey and remove.
     */
    private Node findNode(Object key) {
        int hash = spread(key.hashCode());
        for (Node node = buckets[indexFor(hash, buckets.length)]; node != null; node = node.next) {
            if (node.hash == hash) {
                Object nodeKey = node.key;
                if (nodeKey == key || nodeKey.equals(key)) {
                    return node;
                }
            }
        }
        return null;
    }

    /**
     * Folds the high bits of the hash downward so that masking to the low bits still reflects the
     * whole value.
     */
    private static int spread(int h) {
        int h1 = h >>> 20 ^ h >>> 12 ^ h;
        return h1 >>> 4 ^ (h1 >>> 7 ^ h1);
    }

    /**
     * Keeps the low bits: with 16 buckets, a hash of 43 (0x2B) maps to 11.
     */
    private static int indexFor(int hash, int length) {
        return length - 1 & hash;
    }

    private void insertNode(int hash, Object key, Object value, int index) {
        buckets[index] = new Node(hash, key, value, buckets[index]);
        // The post-increment compares the old size: with a threshold of 12, the insert that makes
        // size 13 doubles 16 buckets to 32 and raises the threshold to 24.
        if (size++ >= threshold) {
            resize(buckets.length * 2);
        }
    }

    /**
     * Moves every node into newBuckets by its stored hash and prepends it there, so nodes sharing
     * a target bucket come out in reverse order; old slots are nulled as they are emptied.
     */
    private void transfer(Node[] newBuckets) {
        int length = newBuckets.length;
        for (int i = 0; i < this.buckets.length; i++) {
            Node node = this.buckets[i];
            if (node != null) {
                this.buckets[i] = null;
                while (true) {
                    Node next = node.next;
                    int index = indexFor(node.hash, length);
                    node.next = newBuckets[index];
                    newBuckets[index] = node;
                    if (next == null) {
                        break;
                    }
                    node = next;
                }
            }
        }
    }

    /**
     * Unlinks the first node equal to key, patching the bucket head when that node is first in its
     * chain and the predecessor's next otherwise; when nothing matches, the loop ends with node
     * null, so null is returned.
     */
    private Node removeNode(Object key) {
        int hash = spread(key.hashCode());
        int index = indexFor(hash, buckets.length);
        Node node = buckets[index];
        Node previous = node;
        Node next;
        for (; node != null; node = next) {
            next = node.next;
            if (node.hash == hash) {
                Object nodeKey = node.key;
                if (nodeKey == key || nodeKey.equals(key)) {
                    if (previous != node) {
                        previous.next = next;
                    } else {
                        buckets[index] = next;
                    }
                    size--;
                    return node;
                }
            }
            previous = node;
        }
        return node;
    }

    public Object remove(Object key) {
        Node node = removeNode(key);
        return node == null ? null : node.value;
    }

    /**
     * Empties every bucket but keeps the current array length and threshold.
     */
    public void clear() {
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = null;
        }
        size = 0;
    }

    /**
     * Returns the single shared key view, rewound, so a second call restarts any iteration already
     * in progress over that view.
     */
    public MapView keys() {
        if (keyView == null) {
            keyView = new MapView(true);
        }
        keyView.reset();
        return keyView;
    }

    public int size() {
        return size;
    }

    public Object get(Object key) {
        Node node = findNode(key);
        return node == null ? null : node.value;
    }

    public Object put(Object key, Object value) {
        // Nulls are rejected here, so a null from get or remove always means the key was absent.
        if (key == null || value == null) {
            throw new RuntimeException("Key and value can not be null");
        }
        int hash = spread(key.hashCode());
        int index = indexFor(hash, buckets.length);
        for (Node node = buckets[index]; node != null; node = node.next) {
            if (node.hash == hash) {
                Object nodeKey = node.key;
                // An existing key keeps its node and only swaps the value, returning the old one.
                if (nodeKey == key || nodeKey.equals(key)) {
                    Object oldValue = node.value;
                    node.value = value;
                    return oldValue;
                }
            }
        }
        insertNode(hash, key, value, index);
        return null;
    }

    public MapView values() {
        if (valueView == null) {
            valueView = new MapView(false);
        }
        valueView.reset();
        return valueView;
    }

    public boolean containsKey(Object key) {
        return findNode(key) != null;
    }

    /**
     * Chain entry; hash holds the spread hash, so lookups compare hashes before calling equals and
     * resizes need not recompute it.
     */
    final class Node {

        public final int hash;
        public final Object key;

        public Object value;
        public Node next;

        Node(int hash, Object key, Object value, Node next) {
            this.hash = hash;
            this.key = key;
            this.value = value;
            this.next = next;
        }
    }

    /**
     * Iterator over keys or values; bucketIndex always points one past the bucket whose chain
     * holds nextNode.
     */
    public final class MapView {

        private boolean keys;
        private Node lastNode;
        private Node nextNode;
        private int bucketIndex;

        public MapView(boolean keys) {
            this.keys = keys;
        }

        public boolean hasNext() {
            return nextNode != null;
        }

        /**
         * Moves to the first non-empty bucket; an empty map leaves nextNode null, so hasNext is
         * false at once.
         */
        public void reset() {
            nextNode = null;
            bucketIndex = 0;
            if (size > 0) {
                Node[] table = buckets;
                while (bucketIndex < table.length && (nextNode = table[bucketIndex++]) == null) {}
            }
        }

        /**
         * Requires hasNext(); when a chain ends, it advances to the next non-empty bucket.
         */
        public Object next() {
            Object result = keys ? nextNode.key : nextNode.value;
            lastNode = nextNode;
            if ((nextNode = nextNode.next) == null) {
                Node[] table = buckets;
                while (bucketIndex < table.length && (nextNode = table[bucketIndex++]) == null) {}
            }
            return result;
        }
    }
}
