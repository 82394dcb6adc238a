/*
 * Stand-in for com.adjust.sdk.Adjust of the Adjust attribution SDK (com.adjust.sdk:adjust-android).
 * The Adjust back end can't be reached here: tracked events are only logged.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    /**
     * Only logs the event, unlike the Adjust SDK, which sends it to Adjust's servers.
     */
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event);
    }
}
