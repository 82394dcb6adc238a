/*
 * Declares seven event callbacks for clearing, detaching, refreshing, and changes to items,
 * messages, status and time.
 */
package unnamed;

import java.util.ArrayList;

public interface ChatCallback {
    void onClear();

    void onDetach();

    void onItemsChanged(ArrayList items);

    void onMessageReceived(FilterOption message);

    void onRefresh();

    void onStatusChanged(Notice notice);

    void onTimeChanged(long time);
}
