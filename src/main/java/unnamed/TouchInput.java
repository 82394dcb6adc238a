/*
 * Buffers raw pointer events for two slots and turns them into a per-slot gesture state: 0 idle, 1
 * pressed, 2 moved past the drag threshold. enqueue appends to a slot's ring and update consumes
 * at most one entry per slot per call; both are synchronized. slotStatus marks a slot as free (0),
 * pressed and unclaimed (1) or claimed (2), which getGestureState, acquireSlot and getPrimaryState
 * use to choose a slot.
 */
package unnamed;

public final class TouchInput {
    // Per slot: a ring of (action, x, y) triples written by enqueue and consumed by update.
    private static int[][] commandQueues = new int[2][126];
    private static int[] gestureStates = new int[2];
    private static int[] readIndexes = new int[2];
    private static int[] writeIndexes = new int[2];
    private static int[] xs = new int[2];
    private static int[] ys = new int[2];
    private static int[] startXs = new int[2];
    private static int[] startYs = new int[2];
    private static int[] slotStatus = new int[2];
    private static int activeSlot = -1;

    public static int getX(int slot) {
        return xs[slot];
    }

    public static synchronized void update() {
        for (int slot = 0; slot < 2; ++slot) {
            if (readIndexes[slot] < writeIndexes[slot]) {
                int[] queue = commandQueues[slot];
                // Indexes only grow; the ring uses 123 of the 126 ints, that is 41 triples, so
                // read index 123 maps back to position 0.
                int index = readIndexes[slot] % (queue.length - 3);
                readIndexes[slot] += 3;
                int action = queue[index++];
                int x = queue[index++];
                int y = queue[index++];
                xs[slot] = x;
                ys[slot] = y;
                // Action 2 can only promote a press, action 0 only ends a live gesture and action
                // 1 only starts one from idle; any other combination just updates the position.
                if (action == 2 && gestureStates[slot] == 1) {
                    // A press turns into a drag once it moves 15 or more from its start point.
                    if (Math.abs(startXs[slot] - x) >= 15 || Math.abs(startYs[slot] - y) >= 15) {
                        gestureStates[slot] = 2;
                    }
                } else if (action == 0 && gestureStates[slot] != 0) {
                    gestureStates[slot] = 0;
                    if (activeSlot == slot) {
                        activeSlot = -1;
                    }

                    slotStatus[slot] = 0;
                } else if (action == 1 && gestureStates[slot] == 0) {
                    slotStatus[slot] = 1;
                    gestureStates[slot] = 1;
                    startXs[slot] = x;
                    startYs[slot] = y;
                }
            }
        }

    }

    /**
     * Requires an earlier getGestureState(-1) to have picked activeSlot; with activeSlot at -1 the
     * array access throws.
     */
    public static int acquireSlot() {
        int slot = activeSlot;
        activeSlot = -1;
        slotStatus[slot] = 2;
        return slot;
    }

    private static int findSlot(int status) {
        for (int slot = 0; slot < slotStatus.length; ++slot) {
            if (slotStatus[slot] == status) {
                return slot;
            }
        }

        return -1;
    }

    public static int getGestureState(int slot) {
        if (slot < 0 && activeSlot < 0) {
            activeSlot = findSlot(1);
            if (activeSlot < 0) {
                return 0;
            }
        }

        // A negative slot means the active one, chosen as the first slot still pressed and
        // unclaimed.
        return slot < 0 ? gestureStates[activeSlot] : gestureStates[slot];
    }

    public static synchronized void reset() {
        for (int slot = 0; slot < 2; ++slot) {
            slotStatus[slot] = 0;
            gestureStates[slot] = 0;
            readIndexes[slot] = 0;
            writeIndexes[slot] = 0;
        }

        activeSlot = -1;
    }

    public static synchronized void enqueue(int slot, int x, int y, int action) {
        // Slots 2 and above are ignored.
        if (slot < 2) {
            int[] queue = commandQueues[slot];
            boolean hasPending = readIndexes[slot] < writeIndexes[slot];
            if (hasPending) {
                // Collapse consecutive entries of the same action into the latest position.
                int last = (writeIndexes[slot] - 3) % (queue.length - 3);
                if (queue[last] == action) {
                    queue[last + 1] = x;
                    queue[last + 2] = y;
                    return;
                }
            }

            int index = writeIndexes[slot] % (queue.length - 3);
            writeIndexes[slot] += 3;
            queue[index++] = action;
            queue[index++] = x;
            queue[index++] = y;
        }
    }

    public static int getX() {
        return xs[0];
    }

    public static int getY() {
        return ys[0];
    }

    public static int getPrimaryState() {
        // Slot 0's state is reported only while no slot has been claimed by acquireSlot.
        return findSlot(2) < 0 ? gestureStates[0] : 0;
    }

    public static int getY(int slot) {
        return ys[slot];
    }
}
