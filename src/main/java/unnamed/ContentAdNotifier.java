package unnamed;

import android.os.RemoteException;

/**
 * A {@link Runnable} implementation used to notify the publisher applications of content ad events.
 */
final class ContentAdNotifier implements Runnable {

    private AdOwner owner;

    private ContentAd ad;

    ContentAdNotifier(AdOwner owner, ContentAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void run() {
        try {
            if (owner.listeners.contentListener != null) {
                owner.listeners.contentListener.onContentAdLoaded(ad);
            }
        } catch (RemoteException e) {
            AdLog.e("Could not call OnContentAdLoadedListener.onContentAdLoaded().", e);
        }
    }
}
