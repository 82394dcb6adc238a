/*
 * Flow entry that converts its raw parameter map to a Bundle without normalizing it and asks its
 * FlowHost to show it along with the map's customContactUsFlows list.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public class CustomFlowItem implements FlowItem {
    private FlowHost flowHost;
    private HashMap params;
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
        // A missing key yields null here; a value that is not a List throws ClassCastException.
        List customContactUsFlows = (List) this.params.get("customContactUsFlows");
        Bundle bundle = BundleUtils.toBundle(this.params);
        this.flowHost.showBundleFlowWithCustomContactUs(bundle, true, customContactUsFlows);
    }
}
