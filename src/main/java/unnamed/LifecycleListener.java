/*
 * Declares resume, pause and destroy callbacks, plus a nested builder that collects capability
 * flags into one int for a Bundle.
 */
package unnamed;

import android.os.Bundle;

/**
 * Lifecycle callbacks.
 */
public interface LifecycleListener {

    void onResume();

    void onPause();

    void onDestroy();

    final class CapabilitiesBundle {

        private int capabilities;

        public final Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt("capabilities", capabilities);
            return bundle;
        }

        public final CapabilitiesBundle setCapability(int capabilityFlag) {
            // Flags are ORed in, so repeats change nothing; returning this allows chained calls,
            // and toBundle stores the int under "capabilities".
            capabilities |= capabilityFlag;
            return this;
        }
    }
}
