/*
 * Stand-in for the Google Play billing helper (Google Play In-app Billing). The Play Store can't be
 * reached here: every purchase answers unpaid (onFailure); the SKU list is only kept.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GooglePayManager {
    private static GooglePayManager instance;
    private Object[] skus;

    public static GooglePayManager getInstance() {
        if (instance == null)
            instance = new GooglePayManager();
        return instance;
    }

    public void setSkus(Object[] skus) {
        this.skus = skus;
    }

    public static void pay(Activity activity, String sku, String attach, AnalyticsFacade.PurchaseCallback callback) {
        Log.i("GooglePayManager", "pay " + sku + ": billing unavailable");
        callback.onFailure("billing unavailable");
    }

    public static void onActivityResult2(int requestCode, int resultCode, Intent data) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static class BillingHelper {
        private static BillingHelper instance;

        public static BillingHelper getInstance() {
            if (instance == null)
                instance = new BillingHelper();
            return instance;
        }

        public void querySkuDetails(ArgsCallback callback) {
            Log.i("GooglePayManager", "querySkuDetails: billing unavailable");
        }
    }
}
