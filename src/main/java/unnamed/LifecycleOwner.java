package unnamed;

import android.support.annotation.NonNull;

/**
 * Exposes the Lifecycle of an owner; never returns null.
 */
public interface LifecycleOwner {
    @NonNull
    Lifecycle getLifecycle();
}
