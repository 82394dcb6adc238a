/*
 * Keeps a sorted display list of messages and inserts system rows into it: a divider where
 * parentId changes, a date row where a new parentId starts or the local day changes, and an
 * optional publish-id row. ListEntry records, matched by id to each message's parentId, supply
 * sort position, status and divider-hiding flags, so entries must be set before messages are
 * placed. After each change computeChangedRange regroups neighbouring items and rewrites their
 * ReadState. setItems creates the list; later edits run as tasks on the executor's main thread and
 * report to an optional TimelineListener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationTimeline {
    /**
     * Source of the device time-zone offset; also attached to every system row built here.
     */
    protected final ServiceProvider account;
    /**
     * Runs list edits on its main thread and supplies the showConversationInfoScreen flag.
     */
    protected final CoreManager executor;
    /**
     * Keyed by entry id; a message with no matching entry gets UNKNOWN status, shown dividers and
     * a comparator tie.
     */
    private Map<Long, ListEntry> entriesById = new ConcurrentHashMap<>();

    /**
     * Added to every UTC timestamp before day and minute bucketing; read once at construction.
     */
    private long timeOffset;

    /**
     * May be null; every notification checks it first.
     */
    TimelineListener listener;

    public ConversationTimeline(ServiceProvider account, CoreManager executor) {
        this.account = account;
        this.executor = executor;

        this.timeOffset = this.account.getDevice().getTimeZoneOffset();
    }

    /**
     * Rebuilds the whole list: entries first, because sorting and separator choice read them, then
     * filter, sort, collapse redacted runs, add separators and trailing separators, and set every
     * item's flags. entries must be non-empty whenever a message survives filtering, since its
     * last element is read. The listener is stored only at the end.
     */
    public void setItems(List<ListEntry> entries, List<Message3> messages, boolean isEnd, TimelineListener listener) {
        setEntries(entries);
        items = insertSeparators(collapseHeaders(filterAndSort(messages)), null, isEnd);
        addTrailingSeparators(entries);

        computeChangedRange(items, 0, items.size() - 1);
        this.listener = listener;
    }

    /**
     * When the final entry in entries is not the conversation of the last list item, appends a
     * divider and a date row both dated by that entry's createdAt. A null parentId on the last
     * item never equals the id, so it also triggers this.
     */
    private void addTrailingSeparators(List<ListEntry> entries) {
        if (!CollectionUtils.isEmpty(items)) {
            Message3 lastItem = items.get(items.size() - 1);
            Long itemParentId = lastItem.parentId;
            ListEntry lastEntry = entries.get(entries.size() - 1);
            if (!Long.valueOf(lastEntry.id).equals(itemParentId)) {
                ListEntry lastItemEntry = getEntry(lastItem.parentId);
                boolean isPending = lastItemEntry == null || !lastItemEntry.hideDividers;
                // The divider is marked missed only if the last item's conversation shows dividers
                // and is REJECTED, the rule createSeparatorBetween also uses.
                boolean isRejected = isPending && getStatus(lastItem) == ConversationStatus.REJECTED;
                Date lastEntryDate = new Date(lastEntry.createdAt);

                DividerMessage sentItem = createHeaderItem(lastEntryDate, isRejected);
                // The date row carries the entry's id as parentId; the divider above it gets none.
                DateDividerMessage sentDateItem = createTimestampItem(lastEntryDate, false, lastEntry.id);
                items.add(sentItem);
                items.add(sentDateItem);
            }
        }
    }

    /**
     * Replaces each run of consecutive ConversationRedactedMessage items with the run's last item,
     * setting its redactedCount to the run length. Example: [R1, R2, M, R3] becomes [R2 (2), M, R3
     * (1)]. The kept items are mutated, not copied.
     */
    private synchronized List<Message3> collapseHeaders(List<Message3> items) {
        List<Message3> collapsedItems = new ArrayList<>();
        if (!CollectionUtils.isEmpty(items)) {
            ConversationRedactedMessage previousItem = null;
            int count = 0;
            for (Message3 item : items) {
                if (item instanceof ConversationRedactedMessage) {
                    count++;
                    previousItem = (ConversationRedactedMessage) item;
                } else {
                    if (previousItem != null) {
                        previousItem.redactedCount = count;
                        collapsedItems.add(previousItem);
                        previousItem = null;
                        count = 0;
                    }
                    collapsedItems.add(item);
                }
            }

            if (previousItem != null) {
                previousItem.redactedCount = count;
                collapsedItems.add(previousItem);
            }
        }
        return collapsedItems;
    }

    /**
     * Returns a new list of the interactive items only, so later sorting leaves the caller's
     * collection alone; null gives an empty list.
     */
    private synchronized List<Message3> filterVisible(Collection<? extends Message3> items) {
        List<Message3> list = new ArrayList<>();
        if (items != null) {
            for (Message3 item : items) {
                if (item.isInteractive()) {
                    list.add(item);
                }
            }
        }
        return list;
    }

    /**
     * False when either side is null; otherwise item1.parentId must be non-null, as equals is
     * called on it.
     */
    private boolean isDifferentConversation(Message3 item1, Message3 item2) {
        return item1 != null && item2 != null && !item1.parentId.equals(item2.parentId);
    }

    private ConversationStatus getStatus(Message3 item) {
        if (item == null) {
            return ConversationStatus.UNKNOWN;
        }
        ListEntry entry = getEntry(item.parentId);
        return entry == null ? ConversationStatus.UNKNOWN : entry.status;
    }

    /**
     * Interleaves each item with the rows itemsBetween chooses for it, seeded with previousItem so
     * a batch joined to an existing tail is compared against that tail. Only the first item can be
     * marked first, and only when isEnd is false and there is no predecessor.
     */
    private synchronized List<Message3> insertSeparators(List<Message3> items, Message3 previousItem, boolean isEnd) {
        List<Message3> list = new ArrayList<>();

        boolean canShowMenu = executor.getRequestQueue().getBoolean("showConversationInfoScreen");
        boolean isFirst = !isEnd && previousItem == null;
        for (Message3 item : items) {
            list.addAll(itemsBetween(previousItem, item, isFirst, canShowMenu));
            list.add(item);
            isFirst = false;
            previousItem = item;
        }

        return list;
    }

    /**
     * Returns a divider only between two non-null items of different conversations; it is dated
     * and tagged with the later item, and marked missed when the earlier conversation shows
     * dividers and is REJECTED.
     */
    private DividerMessage createSeparatorBetween(Message3 itemBefore,
                                                 Message3 itemAfter) {
        if (itemBefore == null || itemAfter == null) {
            return null;
        }

        if (!isDifferentConversation(itemBefore, itemAfter)) {
            return null;
        }

        ListEntry afterBeforeEntry = getEntry(itemBefore.parentId);
        boolean isMissed = false;
        if ((afterBeforeEntry == null || !afterBeforeEntry.hideDividers)
                && getStatus(itemBefore) == ConversationStatus.REJECTED) {
            isMissed = true;
        }

        Date afterParentDate = getItemDate(itemAfter);
        DividerMessage item = createHeaderItem(afterParentDate, isMissed);
        item.parentId = itemAfter.parentId;
        return item;
    }

    /**
     * Chooses the rows placed before item, in order: a conversation divider, then, if item's
     * conversation shows dividers, a publish-id row (when allowed) plus a date row at a new
     * conversation or the first item, or only a date row on a local day change. A missing entry
     * counts as showing dividers but never yields a publish-id row.
     */
    private List<SystemMessage> itemsBetween(Message3 previousItem, Message3 item, boolean isFirst, boolean canShowMenu) {
        if (item == null) {
            return new ArrayList<>();
        }

        List<SystemMessage> list = new ArrayList<>();

        DividerMessage itemBefore = createSeparatorBetween(previousItem, item);
        if (itemBefore != null) {
            list.add(itemBefore);
        }

        boolean isNewConversation = isDifferentConversation(previousItem, item);

        Date itemDate = getItemDate(item);
        ListEntry itemEntry = getEntry(item.parentId);

        boolean isPending = itemEntry == null || !itemEntry.hideDividers;

        if (isPending) {
            if (isNewConversation || isFirst) {
                if (itemEntry != null) {
                    boolean canShowInfo = canShowMenu && !itemEntry.hidePublishId && !StringUtils.isEmpty(itemEntry.publishId);
                    if (canShowInfo) {
                        PublishIdMessage infoItem = createInfoItem(itemEntry.publishId, itemDate, isFirst, item.parentId);
                        infoItem.parentId = item.parentId;
                        list.add(infoItem);
                        // The publish-id row takes the first marker, so the date row below it is
                        // not marked first.
                        isFirst = false;
                    }
                }
                DateDividerMessage dateItem = createTimestampItem(itemDate, isFirst, item.parentId);
                dateItem.parentId = item.parentId;
                list.add(dateItem);
            } else if (isDifferentDay(previousItem, item) && !isTimestampItem(item)) {
                DateDividerMessage dateItem = createTimestampItem(itemDate, isFirst, item.parentId);
                dateItem.parentId = item.parentId;
                list.add(dateItem);
            }
        }

        return list;
    }

    /**
     * Text comes from DateFormatter.DEFAULT and the id from parseTimestamp of that text; the row
     * is attached to executor and account like every system row built here.
     */
    private DateDividerMessage createTimestampItem(Date itemDate, boolean isFirst, Long parentId) {
        itemDate = new Date(itemDate.getTime());
        String text = DateFormatter.DEFAULT.format(itemDate);
        DateDividerMessage item = new DateDividerMessage(text, parseTimestamp(text), isFirst);
        item.attach(executor, account);
        item.parentId = parentId;
        return item;
    }

    private DividerMessage createHeaderItem(Date itemDate, boolean isMissed) {
        itemDate = new Date(itemDate.getTime());
        String text = DateFormatter.DEFAULT.format(itemDate);
        DividerMessage item = new DividerMessage(text, parseTimestamp(text), isMissed);
        item.attach(executor, account);
        return item;
    }

    private PublishIdMessage createInfoItem(String agentName, Date itemDate, boolean isFirst, Long parentId) {
        Date time = new Date(itemDate.getTime());
        String date = DateFormatter.DEFAULT.format(time);
        long interimId = parseTimestamp(date);
        PublishIdMessage item = new PublishIdMessage(agentName, date, interimId, isFirst);
        item.attach(executor, account);
        item.parentId = parentId;
        return item;
    }

    /**
     * A system row's id is DateFormatter.parse of its formatted text minus one, so rows with the
     * same formatted text share an id.
     */
    private long parseTimestamp(String timestamp) {
        return DateFormatter.parse(timestamp) - 1;
    }

    private Date getItemDate(Message3 item) {
        return new Date(item.getCreatedMillis());
    }

    private boolean isDividerItem(Message3 item) {
        return item instanceof SystemMessage;
    }

    private boolean isTimestampItem(Message3 item) {
        return item instanceof DateDividerMessage;
    }

    private boolean isDifferentDay(Message3 item1, Message3 item2) {
        long millis1 = item1 == null ? 0 : item1.getCreatedMillis();
        long millis2 = item2 == null ? 0 : item2.getCreatedMillis();
        return item1 != null && item2 != null && differsByDay(millis1, millis2);
    }

    /**
     * Compares local calendar days: shifts both times by timeOffset and integer-divides by
     * 86,400,000. Example with a +3 h offset (10,800,000): 20:00 and 22:00 UTC on one day become
     * 23:00 and 01:00 local, so they differ.
     */
    private boolean differsByDay(long createdAt1, long createdAt2) {
        long millis1 = createdAt1 + timeOffset;
        long millis2 = createdAt2 + timeOffset;

        return (millis1 / 86400000L) != (millis2 / 86400000L);
    }

    /**
     * Same bucketing per 60,000 ms: with a whole-minute offset, 12:00:59.999 and 12:01:00.000
     * differ although 1 ms apart, while 12:01:00.000 and 12:01:59.999 do not.
     */
    private boolean differsByMinute(long createdAt1, long createdAt2) {
        long millis1 = createdAt1 + timeOffset;
        long millis2 = createdAt2 + timeOffset;

        return (millis1 / 60000L) != (millis2 / 60000L);
    }

    /**
     * Orders by the entries' position, then by creation time, both ascending; if either item has
     * no entry it reports equal.
     */
    private Comparator<Message3> getItemComparator() {
        return new Comparator<Message3>() {
            @Override
            public int compare(Message3 item1, Message3 item2) {
                // -1 - less than, 1 - greater than, 0 - equal
                ListEntry entry1 = ConversationTimeline.this.getEntry(item1.parentId);
                ListEntry entry2 = ConversationTimeline.this.getEntry(item2.parentId);
                if (entry1 != null && entry2 != null) {
                    Integer position1 = entry1.position;
                    Integer position2 = entry2.position;

                    if (position1 < position2) {
                        return -1;
                    } else {
                        if (position1 > position2) {
                            return 1;
                        }

                        long createdAt1 = item1.getCreatedMillis();
                        long createdAt2 = item2.getCreatedMillis();

                        if (createdAt1 > createdAt2) {
                            return 1;
                        } else {
                            return createdAt1 < createdAt2 ? -1 : 0;
                        }
                    }
                } else {
                    return 0;
                }
            }
        };
    }

    protected List<Message3> filterAndSort(Collection<? extends Message3> items) {
        List<Message3> filteredItemsList = filterVisible(items);
        Collections.sort(filteredItemsList, getItemComparator());
        return filteredItemsList;
    }

    /**
     * Filters and sorts on the caller's thread, then on the main thread either appends the batch
     * with separators or, when the current last row is newer than the batch's first item, places
     * each item by insertSorted and resets. setItems must have run, since the items list is read.
     */
    public void appendItems(Collection<? extends Message3> items) {
        final List<Message3> list = filterAndSort(items);
        if (list.size() > 0) {
            executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    Message3 lastItem = getItemAt(ConversationTimeline.this.items.size() - 1);
                    if (lastItem != null && lastItem.getCreatedMillis() > list.get(0).getCreatedMillis()) {
                        prependItems(list);
                    } else {
                        insertItemsAtEnd(list);
                    }
                    notifyListenerByFlag(list);
                    notifyUpdated();
                }
            });
        }
    }

    private void notifyListenerByFlag(List<Message3> list) {
        boolean hasAudientReply = containsSticky(list);
        if (listener == null) return;
        if (hasAudientReply) {
            listener.onHasNewer();
        } else {
            listener.onNoNewer();
        }
    }

    /**
     * Separators are computed against the old last row (isEnd true, so nothing is marked first);
     * flags are recomputed from that row onward because it may now merge with the new head.
     */
    private void insertItemsAtEnd(List<Message3> items) {
        int itemCount = ConversationTimeline.this.items.size();
        Message3 lastItem = getItemAt(itemCount - 1);

        items = insertSeparators(items, lastItem, true);
        ConversationTimeline.this.items.addAll(items);

        MatchResult<Integer, Integer> range = computeChangedRange(ConversationTimeline.this.items, itemCount - 1, ConversationTimeline.this.items.size() - 1);
        TimelineListener listener = ConversationTimeline.this.listener;
        if (listener != null) {
            listener.onRangeInserted(itemCount, items.size());

            if (range != null) {
                int changeStart = range.first;
                if (changeStart < itemCount) {
                    // Existing rows whose flags changed are reported through onRangeRemoved up to
                    // the old length. Example: old size 10 and a change range starting at 8 (the
                    // scan also revisits start-1) gives onRangeRemoved(8, 2).
                    listener.onRangeRemoved(changeStart, itemCount - changeStart);
                }
            }
        }
    }

    private void prependItems(List<Message3> items) {
        for (Message3 item : items) {
            insertSorted(item);
        }
        notifyListReset();
    }

    /**
     * Places by creation time only and adds no conversation divider; removeRedundantAt may add a
     * date row before the item, and flags are then refreshed around it.
     */
    void insertSorted(Message3 item) {
        int i = findInsertIndex(item);
        ConversationTimeline.this.items.add(i, item);

        // Remove this conversation separator if now redundant
        removeRedundantAt(i);
        // Compute new separator
        computeChangedRange(ConversationTimeline.this.items, i - 1, i + 1);
    }

    private boolean containsSticky(List<Message3> items) {
        for (Message3 item : items) {
            if (isSticky(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Ignores null and non-interactive items. On the main thread an item already in the list goes
     * to removeItem to be re-placed; a new one is inserted, reported to the newer/no-newer flag
     * and followed by a reset. onUpdated fires in both cases.
     */
    public void addItem(Message3 item) {
        if (item != null && item.isInteractive()) {
            executor.executeOnMain(new Task() {
                @Override
                public void run() {
                    if (ConversationTimeline.this.items.contains(item)) {
                        removeItem(item);
                    } else {
                        insertSorted(item);
                        notifyListenerByFlag(new ArrayList<> (Collections.singletonList(item)));
                        notifyListReset();
                    }
                    notifyUpdated();
                }
            });
        }
    }

    /**
     * Re-places an item already in the list and never leaves it out. In order, only the separators
     * and flags around it are rechecked; out of order, it is removed, the row before its gap is
     * cleaned up, and it is reinserted by creation time.
     */
    void removeItem(Message3 item) {
        int index = ConversationTimeline.this.items.indexOf(item);
        if (index == -1) return; // Already removed
        if (isInOrder(index)) {
            // Already in the right place in the sorted list, no need to reposition
            boolean requiresReset = removeRedundantAt(index);
            MatchResult<Integer, Integer> range = computeChangedRange(ConversationTimeline.this.items, index - 1, index + 1);

            // If timestamp separators were removed or added, the list must be reset
            if (requiresReset) {
                notifyListReset();
            } else {
                int start = index;
                int end = index;
                if (range != null) {
                    // Flags of the neighbouring items may have changed too, so widen the range
                    start = Math.min(index, range.first);
                    end = Math.max(index, range.second);
                }

                // Reports one span widened over the flag changes, e.g. index 5 with range (4, 6)
                // gives onRangeRemoved(4, 3); spans past the end are skipped.
                if (listener != null && start <= end && end < ConversationTimeline.this.items.size()) {
                    listener.onRangeRemoved(start, end - start + 1);
                }
            }
        } else {
            // Remove item from current position, then update separator
            ConversationTimeline.this.items.remove(index);
            // The row before the gap may now be a date row with nothing under it.
            removeRedundantAt(index - 1);
            computeChangedRange(ConversationTimeline.this.items, index - 1, index + 1);

            // Then reinsert the item at its sorted position and reset the list
            insertSorted(item);
            notifyListReset();
        }
    }

    void notifyListReset() {
        TimelineListener listener = ConversationTimeline.this.listener;
        if (listener != null) {
            listener.onReset();
        }
    }

    /**
     * Reports a flag-change range through onRangeRemoved, e.g. (3, 5) gives onRangeRemoved(3, 3);
     * ranges starting at 0 or ending past the list are not reported.
     */
    void notifyRangeChanged(MatchResult<Integer, Integer> range) {
        if (range != null) {
            int start = range.first;
            int end = range.second;
            int count = end - start + 1;
            if (listener != null) {
                if (start > 0 && count > 0 && end < items.size()) {
                    listener.onRangeRemoved(start, count);
                }
            }
        }
    }

    /**
     * True unless the item is older than the row before it or newer than the row after it; missing
     * neighbours and out-of-range indexes count as in order.
     */
    boolean isInOrder(int index) {
        Message3 item = getItemAt(index);
        if (item != null) {
            Message3 previousItem = getItemAt(index - 1);
            if (previousItem != null && item.getCreatedMillis() < previousItem.getCreatedMillis()) {
                return false;
            }
            Message3 nextItem = getItemAt(index + 1);
            if (nextItem != null && item.getCreatedMillis() > nextItem.getCreatedMillis()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Out-of-range indexes give null, which the neighbour checks rely on instead of bounds tests.
     */
    private Message3 getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Position after every row whose creation time is at or below the item's, kept within 0..size;
     * this assumes the list ascends by creation time.
     */
    private int findInsertIndex(Message3 item) {
        int size = items.size();
        if (size == 0) {
            return 0;
        }

        int index = binarySearchIndex(item.getCreatedMillis(), 0, size - 1);
        if (index < 0) {
            return 0;
        } else {
            return index > size ? size : index;
        }
    }

    /**
     * Recursive upper-bound search over the inclusive range low..high; the midpoint stays in the
     * kept half, so it ends when one or two rows remain. Example on times [10, 20, 30]: 25 narrows
     * to (1, 2) and returns 2; 30 returns 3; 5 narrows to (0, 1) and returns 0.
     */
    private int binarySearchIndex(long createdAt, int low, int high) {
        int index = low + (high - low) / 2;

        if (low == index) {
            long lowValue = items.get(low).getCreatedMillis();
            long highValue = items.get(high).getCreatedMillis();
            if (createdAt >= lowValue) {
                return createdAt >= highValue ? high + 1 : high;
            }
        } else {
            long value = items.get(index).getCreatedMillis();
            if (value <= createdAt) {
                return binarySearchIndex(createdAt, index, high);
            } else {
                return binarySearchIndex(createdAt, low, index);
            }
        }

        return low;
    }

    private boolean isRegularItem(Message3 item) {
        return !isSticky(item) && !isDividerItem(item);
    }

    private boolean isSticky(Message3 item) {
        return item.isIncoming;
    }

    /**
     * Only the three user text types and screenshots can count as sent; every other type returns
     * false and so never merges as a regular item. The casts rely on messageType matching the
     * object's class.
     */
    private boolean isSent(Message3 item) {
        boolean isFinalSending = false;
        if (item == null) {
            return false;
        }

        if (item.messageType == MessageType.USER_TEXT || item.messageType == MessageType.USER_RESP_FOR_TEXT_INPUT || item.messageType == MessageType.USER_RESP_FOR_OPTION_INPUT) {
            isFinalSending = ((TextMessage) item).getSendStatus() == SendStatus.SENT;
        } else if (item.messageType == MessageType.SCREENSHOT) {
            isFinalSending = ((ScreenshotMessage) item).sendStatus == SendStatus.SENT;
        }

        return isFinalSending;
    }

    /**
     * Merging requires the second item to have a non-empty body, both items in the same local
     * minute, and both regular or both incoming. Regular pairs also need both sent; incoming pairs
     * need equal agent names, where null matches null.
     */
    private boolean canMerge(Message3 item1, Message3 item2) {
        boolean canMerge = false;

        if (item1 != null && item2 != null && !StringUtils.isEmpty(item2.body) && (isRegularItem(item1) && isRegularItem(item2) || isSticky(item1) && isSticky(item2))) {
            if (!differsByMinute(item1.getCreatedMillis(), item2.getCreatedMillis())) {
                if (isRegularItem(item1)) {
                    canMerge = isSent(item1) && isSent(item2);
                } else {
                    String name1 = item1.getAgentName();
                    String name2 = item2.getAgentName();
                    canMerge = name1 == null ? name2 == null : name1.equals(name2);
                }
            }
        }

        return canMerge;
    }

    /**
     * Sets the item's ReadState from its place in its group. The first constructor argument always
     * equals isFinalItem; the second is false for a titled closing item, isRegular for a titled
     * open item, isSticky for an untitled closing item and true in the middle. Copies into the
     * existing state and returns true only if it changed.
     */
    private boolean updateFlags(Message3 item, boolean needsTitle, boolean isFinalItem) {
        ReadState state = item.getReadState();
        ReadState mandate;

        if (needsTitle) {
            if (isFinalItem) {
                mandate = new ReadState(true, false);
            } else {
                boolean showTitle = isRegularItem(item);
                mandate = new ReadState(false, showTitle);
            }
        } else if (isFinalItem) {
            boolean isSticky = isSticky(item);
            mandate = new ReadState(true, isSticky);
        } else {
            mandate = new ReadState(false, true);
        }

        // Only update the state if the item has changed
        boolean itemChanged;
        if (state.equals(mandate)) {
            itemChanged = false;
        } else {
            state.copyFrom(mandate);
            itemChanged = true;
        }

        return itemChanged;
    }

    /**
     * Index 0 always starts a group; any later row does unless it merges with the row before.
     */
    boolean needsSeparatorAt(int index) {
        if (index < 0) {
            return false;
        } else if (index == 0) {
            return true;
        } else {
            Message3 item = ConversationTimeline.this.items.get(index);
            return !canMerge(ConversationTimeline.this.items.get(index - 1), item);
        }
    }

    /**
     * Regroups rows start..end (clamped) and rewrites their ReadState: a row that merges with the
     * next stays open and the next gets no title, otherwise it closes and the next is titled; the
     * list's last row always closes. Returns the first and last changed indexes, or null. Example:
     * A merges with B but B not with C gives A titled and open, B untitled and closed, C titled
     * and closed.
     */
    synchronized MatchResult<Integer, Integer> computeChangedRange(List<Message3> items, int start, int end) {
        int count = items.size();

        // Clamp the range
        start = Math.max(start, 0);
        end = Math.min(end, count - 1);

        if (end < start) {
            return null;
        }

        int changeStart = -1;
        int changeEnd = -1;

        // Compute the starting values and process the previous item
        boolean needsTitle;
        // The row before start is recomputed too, since whether it merges with the start row
        // decides its own flags and whether the start row is titled.
        if (start > 0) {
            int previousIndex = start - 1;
            Message3 previousItem = items.get(previousIndex);
            boolean previousHasTitle = needsSeparatorAt(previousIndex);
            boolean previousIsFinal = !canMerge(previousItem, items.get(start));
            if (updateFlags(previousItem, previousHasTitle, previousIsFinal)) {
                changeStart = previousIndex;
                changeEnd = previousIndex;
            }
            needsTitle = previousIsFinal;
        } else {
            needsTitle = true;
        }

        for (int i = start; i <= end; i++) {
            boolean changed;

            Message3 item = items.get(i);
            if (i == count - 1) {
                // The last item always ends its group
                changed = updateFlags(item, needsTitle, true);
            } else {
                Message3 nextItem = items.get(i + 1);
                boolean canMerge = canMerge(item, nextItem);
                if (canMerge) {
                    changed = updateFlags(item, needsTitle, false);
                    needsTitle = false;
                } else {
                    changed = updateFlags(item, needsTitle, true);
                    needsTitle = true;
                }
            }

            if (changed) {
                changeStart = changeStart == -1 ? i : changeStart;
                changeEnd = i;
            }
        }

        return changeStart == -1 ? null : new MatchResult<Integer, Integer>(changeStart, changeEnd);
    }

    /**
     * Two clean-ups at a seam: a date row at index followed by another date row or by nothing is
     * dropped; then, if the row at index and the one before it fall on different local days, a
     * date row is inserted before it unless it is a date row itself. Returns true when a row was
     * removed or added, which callers answer with a full reset.
     */
    boolean removeRedundantAt(int index) {
        boolean requiresReset = false;

        Message3 item = getItemAt(index);

        // A timestamp followed by another timestamp or by nothing is dropped
        Message3 nextItem = getItemAt(index + 1);
        boolean isTimestamp = isTimestampItem(item);
        if (isTimestamp && (nextItem == null || isTimestampItem(nextItem))) {
            items.remove(index);
            index--;
            requiresReset = true;
        }

        // In case the above was done, check for redundancy again
        Message3 start = getItemAt(index);
        Message3 previousItem = getItemAt(index - 1);
        if (previousItem == null || start == null || isTimestampItem(start)) {
            return requiresReset;
        }

        if (isDifferentDay(previousItem, start)) {
            Date itemDate = new Date(start.getCreatedMillis());
            // Marked first only when the row's creation time is exactly -1.
            boolean isEnd = start.getCreatedMillis() == -1L;
            DateDividerMessage separatorItem = createTimestampItem(itemDate, isEnd, start.parentId);
            items.add(index, separatorItem);
            requiresReset = true;
        }
        return requiresReset;
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Null until setItems runs; edited by setItems and by the main-thread tasks.
     */
    List<Message3> items;
    /**
     * Returns the live list, not a copy; copyItems gives a snapshot.
     */
    public List<Message3> getItems() {
        return items;
    }

    /**
     * With no messages and isEnd false, only adds leading headers for the current first row.
     * Otherwise builds a block like setItems, without entry updates or trailing separators, sets
     * its flags and prepends it.
     */
    public void loadItems(List<Message3> messages, boolean isEnd) {
        if (CollectionUtils.isEmpty(messages)) {
            if (!isEnd){
                loadEarlierItems();
            }
        } else {
            List<Message3> filteredItemsList = filterVisible(messages);
            Collections.sort(filteredItemsList, getItemComparator());
            List<Message3> itemsWithSeparators = insertSeparators(collapseHeaders(filteredItemsList), null, isEnd);
            computeChangedRange(itemsWithSeparators, 0, itemsWithSeparators.size() - 1);
            prependWithHeaders(itemsWithSeparators);
        }
    }

    /**
     * On the main thread, adds the publish-id and date rows that itemsBetween gives the current
     * first row treated as first; does nothing on an empty list, a leading system row, or when no
     * rows are chosen.
     */
    void loadEarlierItems() {
        executor.executeOnMain(new Task() {
            @Override
            public void run() {
                if (items.size() == 0) return;
                Message3 firstItem = items.get(0);
                boolean isFirstItemHeader = isDividerItem(firstItem);
                if (!isFirstItemHeader) {
                    boolean canShowMenu = executor.getRequestQueue().getBoolean("showConversationInfoScreen");
                    List<SystemMessage> itemsBetween = itemsBetween(null, firstItem, true, canShowMenu);
                    if (CollectionUtils.isEmpty(itemsBetween)) return;
                    items.addAll(0, itemsBetween);

                    TimelineListener listener = ConversationTimeline.this.listener;
                    if (listener != null) {
                        listener.onRangeInserted(0, itemsBetween.size());
                    }
                }
            }
        });
    }

    /**
     * On the main thread, appends to the block the rows needed between its last item and the
     * current first row, inserts it all at 0, then cleans and regroups the seam; the passed list
     * is modified. Example: a 5-row block gives onRangeInserted(0, 5), a redundancy check at index
     * 4 and flags over 3..6.
     */
    void prependWithHeaders(List<Message3> items) {
        if (CollectionUtils.isEmpty(items)) {
            return;
        }

        executor.executeOnMain(new Task() {
            @Override
            public void run() {
                Message3 lastItem = items.get(items.size() - 1);
                Message3 previousItem = CollectionUtils.isEmpty(ConversationTimeline.this.items) ? null : ConversationTimeline.this.items.get(0);
                boolean canShowMenu = executor.getRequestQueue().getBoolean("showConversationInfoScreen");
                List<SystemMessage> itemsToInsert = itemsBetween(lastItem, previousItem, false, canShowMenu);
                items.addAll(itemsToInsert);
                int count = items.size();

                ConversationTimeline.this.items.addAll(0, items);

                TimelineListener listener = ConversationTimeline.this.listener;
                if (listener != null) {
                    listener.onRangeInserted(0, count);
                }

                boolean requiresReset = removeRedundantAt(count - 1);
                MatchResult<Integer, Integer> range = computeChangedRange(ConversationTimeline.this.items, count - 1, count + 1);

                if (requiresReset) {
                    notifyListReset();
                } else if (range != null) {
                    notifyRangeChanged(range);
                }
            }
        });
    }

    /**
     * parentId values are unboxed into this long parameter, so they must be non-null.
     */
    public synchronized ListEntry getEntry(long id) {
        return entriesById.get(id);
    }

    /**
     * Null or empty input keeps the current entries; otherwise all are replaced, and a repeated id
     * keeps the last entry.
     */
    public synchronized void setEntries(List<ListEntry> entries) {
        if (CollectionUtils.isEmpty(entries)) return;
        entriesById.clear();
        for (ListEntry entry : entries) {
            entriesById.put(entry.id, entry);
        }
    }

    public List<Message3> copyItems() {
        return items != null ? new ArrayList<>(items) : new ArrayList<Message3>();
    }

    public Message3 getLastItem(){
        Message3 lastItem = null;
        int itemCount = items.size();
        if (itemCount > 0) {
            lastItem = items.get(itemCount - 1);
        }
        return lastItem;
    }

    /**
     * Filters on the caller's thread; on the main thread removes the first equal occurrence of
     * each message, cleans the row before each gap and regroups around it. Messages not found are
     * skipped; one reset and onUpdated follow only if something was removed.
     */
    public void removeItems(List<Message3> messages) {
        final List<Message3> filteredItemsList = filterVisible(messages);
        if (CollectionUtils.isEmpty(filteredItemsList)) return;
        executor.executeOnMain(new Task() {
            @Override
            public void run() {
                boolean hasResetList = false;

                for (Message3 message : filteredItemsList) {
                    int i = items.indexOf(message);
                    if (i != -1) {
                        items.remove(i);
                        removeRedundantAt(i - 1);

                        // Compute new separator
                        computeChangedRange(items, i -1, i + 1);
                        hasResetList = true;
                    }
                }

                if (hasResetList) {
                    notifyListReset();
                    notifyUpdated();
                }
            }
        });
    }

    /**
     * Reads the field once so the null check and the call use the same reference.
     */
    void notifyUpdated() {
        TimelineListener listener = this.listener;
        if (listener != null) {
            listener.onUpdated();
        }
    }

}
