package unnamed;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

/**
 * Sends an attribution event to Adjust.
 */
public class EventReporter {
	public static void report(AdjustEvent event) {
		// Passes the event straight to Adjust; nothing is checked or queued here.
		Adjust.trackEvent(event);
	}
}
