/*
 * Receives the timeline's resets, inserted and removed ranges, updates and newer-message flags.
 */
package unnamed;

interface TimelineListener {
    void onReset();

    void onRangeRemoved(int start, int count);

    void onHasNewer();

    void onRangeInserted(int position, int count);

    void onUpdated();

    void onNoNewer();
}
