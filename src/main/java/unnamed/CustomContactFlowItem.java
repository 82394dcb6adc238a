/*
 * Flow entry whose open normalizes its parameters as a section configuration, turns them into a
 * Bundle, adds its section publish id and a support_mode of 2, then hands that bundle and the
 * customContactUsFlows list to its FlowHost.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

public class CustomContactFlowItem implements FlowItem {
    private FlowHost flowHost;
    private HashMap params;
    private String sectionPublishId;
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
        HashMap config = this.params;
        HashMap sectionConfig = BundleUtils.normalizeSectionConfig(config);
        Bundle bundle = BundleUtils.toBundle(sectionConfig);
        bundle.putString("sectionPublishId", this.sectionPublishId);
        bundle.putInt("support_mode", 2);
        // Read from the raw params rather than the normalized copy; a missing key gives null, and
        // a value that is not a List fails the cast.
        List customContactUsFlows = (List) this.params.get("customContactUsFlows");
        this.flowHost.showBundleFlowWithCustomContactUs(bundle, true, customContactUsFlows);
    }
}
