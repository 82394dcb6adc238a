package unnamed;

import android.os.RemoteException;

/**
 * A {@link Runnable} implementation used to notify the publisher applications of app install ad events.
 */
final class AppInstallAdNotifier implements Runnable {

    private AdOwner owner;

    private AppInstallAd ad;

    AppInstallAdNotifier(AdOwner owner, AppInstallAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void run() {
        try {
            if (owner.listeners.appInstallListener != null) {
                owner.listeners.appInstallListener.onAppInstallAdLoaded(ad);
            }
        } catch (RemoteException e) {
            AdLog.e("Could not call OnAppInstallAdLoadedListener.onAppInstallAdLoaded().", e);
        }
    }
}
