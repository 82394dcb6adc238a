/*
 * Keeps one process-wide registry, created lazily on first getInstance call, that maps string keys
 * to Activity objects so code can store and drop activities by name.
 */
package unnamed;

import android.app.Activity;

import java.util.HashMap;

public final class ActivityRegistry {
  private static ActivityRegistry instance           = null;

  private HashMap<String,Activity> activities = null;

  private ActivityRegistry () {
    activities = new HashMap<String,Activity>();
  }

  public synchronized static ActivityRegistry getInstance () {
    if (instance == null) {
      instance = new ActivityRegistry();
    }

    return instance;
  }

  /**
   * Returns the Activity previously stored under the same key, or null if there was none; a
   * duplicate key replaces the old entry.
   */
  public final Activity register (String index,Activity act) {
    return activities.put (index,act);
  }

  public final void unregister (String index) {
    activities.remove (index);
  }
}
