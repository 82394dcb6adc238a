/*
 * Process-wide static slot for the current flow item list; null until setFlowItems runs.
 */
package unnamed;

import java.util.List;

public class FlowItemHolder {
    private static List<FlowItem> flowItems = null;

    public static List<FlowItem> getFlowItems() {
        return flowItems;
    }

    public static void setFlowItems(List<FlowItem> itemList) {
        flowItems = itemList;
    }
}
