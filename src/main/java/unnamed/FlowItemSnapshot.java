/*
 * Static accessor for a flow item list that starts out null.
 */
package unnamed;

import java.util.List;

public class FlowItemSnapshot {
    private static List<FlowItem> flowItems = null;

    public static List<FlowItem> getFlowItems() {
        return flowItems;
    }
}
