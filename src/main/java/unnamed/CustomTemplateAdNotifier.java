package unnamed;

import android.os.RemoteException;

/**
 * A {@link Runnable} implementation used to notify the publisher applications of custom
 * template ad events.
 */
final class CustomTemplateAdNotifier implements Runnable {

    private AdOwner owner;

    private CustomTemplateAd ad;

    CustomTemplateAdNotifier(AdOwner owner, CustomTemplateAd ad) {
        this.owner = owner;
        this.ad = ad;
    }

    @Override
    public final void run() {
        try {
            String templateId = ad.getCustomTemplateId();
            owner.listeners.templateListeners.get(templateId).onCustomTemplateAdLoaded(ad);
        } catch (RemoteException e) {
            AdLog.e("Could not call onCustomTemplateAdLoadedListener.onCustomTemplateAdLoaded" +
                    "().", e);
        }
    }
}
