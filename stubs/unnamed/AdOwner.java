/*
 * Stand-in for the ad SDK (an ad service, not rebuilt here): the ad loader that owns the
 * publisher's listeners, as the ad notifiers call it.
 */
package unnamed;

import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class AdOwner {
    public final Listeners listeners = new Listeners();
    /** The loaded ad's data, handed to the loader's AdListener. */
    public Object adData;

    public interface AppInstallListener {
        void onAppInstallAdLoaded(AppInstallAd ad) throws RemoteException;
    }

    public interface ContentListener {
        void onContentAdLoaded(ContentAd ad) throws RemoteException;
    }

    public interface CustomTemplateListener {
        void onCustomTemplateAdLoaded(CustomTemplateAd ad) throws RemoteException;
    }

    /** The publisher's listeners, one per native ad kind, template listeners by template id. */
    public static class Listeners {
        public AppInstallListener appInstallListener;
        public ContentListener contentListener;
        public final Map<String, CustomTemplateListener> templateListeners = new HashMap<>();
    }
}
