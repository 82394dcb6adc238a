/*
 * Each method opens either a Bundle-configured flow or a list of FlowItem entries, titled by
 * string resource id or plain text, optionally pushed on the back stack.
 */
package unnamed;

import android.os.Bundle;
import java.util.List;

/**
 * Opens the support screens a flow menu entry names.
 */
public interface FlowHost {
    void showBundleFlow(Bundle config, boolean addToBackStack);

    void showFlowList(int titleResId, List<FlowItem> items, boolean addToBackStack);

    void showFlowListWithTitle(String title, List<FlowItem> items, boolean addToBackStack);

    void showBundleFlowWithCustomContactUs(Bundle config, boolean addToBackStack, List customContactUsFlows);
}
