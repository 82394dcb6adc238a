/*
 * Stand-in for Google Play services' advertising-id client (AdvertisingIdClient of
 * com.google.android.gms:play-services-ads-identifier). This host has no Google Play services, so
 * getInfo always throws ServicesUnavailableException, as the real client does on such a device.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdProvider {
    public static Info getInfo(Context context) throws IOException, ServicesUnavailableException {
        throw new ServicesUnavailableException("Google Play services are not available");
    }

    /**
     * Unlike the real Info, this one has no isLimitAdTrackingEnabled.
     */
    public static class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
