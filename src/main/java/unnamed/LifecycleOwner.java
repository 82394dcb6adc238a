/*
 * Exposes an object's Lifecycle; implementations must return a non-null value.
 */
package unnamed;

import android.arch.lifecycle.Lifecycle;
import android.support.annotation.NonNull;

public interface LifecycleOwner {
    @NonNull
    Lifecycle getLifecycle();
}
