/*
 * Stand-in for the app-event analytics SDK (the Facebook AppEventsLogger shape). Its back end can't
 * be reached here: the events are only logged.
 */
package unnamed;

import android.app.Activity;
import android.util.Log;

public class AnalyticsFacade {
    public static EventLogger eventLogger = new EventLogger();

    public static void init(Activity activity) {
        Log.i("AnalyticsFacade", "init");
    }

    public static class EventLogger {
        public void onActivate() {
            Log.i("AnalyticsFacade", "activate");
        }

        public void onRegister(String method) {
            Log.i("AnalyticsFacade", "register " + method);
        }

        public void onCreateRole() {
            Log.i("AnalyticsFacade", "create role");
        }

        public void onLevelUp(int level) {
            Log.i("AnalyticsFacade", "level up " + level);
        }

        public void onPurchase(float amount) {
            Log.i("AnalyticsFacade", "purchase " + amount);
        }
    }

    public interface PurchaseCallback {
        void onSuccess(String message);

        void onFailure(String message);
    }
}
