/*
 * Flow entry for a nested list of flow items; opening it asks the FlowHost for a list keyed by the
 * type code, or by the title when the type is 0.
 */
package unnamed;

import java.util.List;

public class SectionFlowItem implements FlowItem {
    private FlowHost flowHost;
    private List<FlowItem> items;
    private String title;
    private int type;

    public void setFlowHost(FlowHost flowHost) {
        this.flowHost = flowHost;
    }

    @Override
    public int getType() {
        return this.type;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void open() {
        // Any nonzero type, negative included, goes to the type-based list.
        if (this.type != 0) {
            this.flowHost.showFlowList(this.type, this.items, true);
        } else {
            this.flowHost.showFlowListWithTitle(this.title, this.items, true);
        }
    }
}
