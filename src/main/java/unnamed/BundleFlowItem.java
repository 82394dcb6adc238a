/*
 * Flow entry that, when opened, normalizes its parameter map through BundleUtils, converts the
 * result to a Bundle and asks its FlowHost to show that bundle flow. setFlowHost must be called
 * before open, since open dereferences the host field directly.
 */
package unnamed;

import android.os.Bundle;

import java.util.HashMap;

public class BundleFlowItem implements FlowItem {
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
        HashMap config = this.params;
        HashMap normalizedConfig = BundleUtils.normalizeConfig(config);
        Bundle bundle = BundleUtils.toBundle(normalizedConfig);
        this.flowHost.showBundleFlow(bundle, true);
    }
}
