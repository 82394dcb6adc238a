/*
 * Robolectric tests of the ad notifiers, the ready callback and the navigation reporter. Each
 * notifier hands its ad to the matching listener on the owner. A listener that throws
 * RemoteException is logged under the Ads tag rather than propagating. The ready callback is
 * checked by idling the main looper. Navigation is checked both through a host and through config
 * URL templates, read back from the static AdUtils.navigated list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsNotifierTest {

    @Test
    public void notifiersDeliverLoadedAdsToTheirListeners() {
        AdOwner owner = new AdOwner();
        AtomicReference<Object> got = new AtomicReference<>();
        // Both listeners write into one reference, so each assertSame shows the latest notifier
        // reached its own listener.
        owner.listeners.appInstallListener = got::set;
        owner.listeners.contentListener = got::set;

        AppInstallAd installAd = new AppInstallAd();
        new AppInstallAdNotifier(owner, installAd).run();
        assertSame(installAd, got.get());
        ContentAd contentAd = new ContentAd();
        new ContentAdNotifier(owner, contentAd).run();
        assertSame(contentAd, got.get());

        // A listener in a dead process is logged, not thrown on.
        owner.listeners.contentListener = ad -> { throw new RemoteException("gone"); };
        new ContentAdNotifier(owner, new ContentAd()).run();
        // The failure is expected as the first entry logged under the Ads tag in this test.
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("Ads").get(0);
        assertEquals("Could not call OnContentAdLoadedListener.onContentAdLoaded().", logged.msg);
        assertEquals("gone", logged.throwable.getMessage());

        // a custom-template ad goes to the listener of its template
        CustomTemplateAd templateAd = new CustomTemplateAd("t7");
        owner.listeners.templateListeners.put("t7", got::set);
        new CustomTemplateAdNotifier(owner, templateAd).run();
        assertSame(templateAd, got.get());

        // the loader's own listener gets the owner's ad data
        class Loader extends AdOwner implements AdListener {
            @Override public void onAdLoaded(Object adData) {
                got.set(adData);
            }
        }
        Loader loader = new Loader();
        loader.adData = "loaded";
        // SignalRunnable calls onAdLoaded on the owner itself, which works because Loader is both
        // owner and listener.
        new SignalRunnable(loader).run();
        assertEquals("loaded", got.get());
    }

    @Test
    public void readyCallbackPostsItsTaskOnlyWhileTheTargetIsNotLoaded() {
        AdTarget target = new AdTarget();
        List<String> ran = new ArrayList<>();
        target.loaded = true;
        new ReadyCallback(new AdManager(), target, () -> ran.add("loaded")).onReady();
        target.loaded = false;
        new ReadyCallback(new AdManager(), target, () -> ran.add("waiting")).onReady();
        // Idling runs only the tasks that were posted. The callback made while the target was
        // loaded posted nothing, so the list holds just the second task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("waiting"), ran);
    }

    @Test
    public void navigationIsReportedToHostOrThroughConfigUrls() {
        List<Object[]> hostReports = new ArrayList<>();
        NavigationHost.Settings settings = new NavigationHost.Settings();
        settings.enabled = true;
        NavigationHost host = new NavigationHost() {
            @Override public Settings getSettings() { return settings; }
            @Override public void reportNavigation(String url, Object extras, int type) {
                hostReports.add(new Object[] {url, type});
            }
        };
        NavigationReporter viaHost = new NavigationReporter(RuntimeEnvironment.getApplication(), host, null);
        // A host-backed reporter refuses to report until allow is called.
        assertFalse(viaHost.canReport());
        viaHost.allow();
        assertTrue(viaHost.canReport());
        // A null URL reaches the host as an empty string, together with type 3.
        viaHost.reportUrl(null);
        assertEquals("", hostReports.get(0)[0]);
        assertEquals(3, hostReports.get(0)[1]);

        ReporterConfig config = new ReporterConfig();
        config.enabled = true;
        config.urls = new String[] {"http://127.0.0.1:18080/ads/nav?to={NAVIGATION_URL}", ""};
        // navigated is static, so it is cleared before each check to keep earlier calls from
        // counting.
        AdUtils.navigated.clear();
        // The placeholder in the first template is replaced by the target, percent-encoded with a
        // space as %20. The empty second template sends nothing, so exactly one navigation is
        // recorded.
        new NavigationReporter(RuntimeEnvironment.getApplication(), null, config).reportUrl("http://shop.example/a b?x=1");
        assertEquals(1, AdUtils.navigated.size());
        assertEquals("http://127.0.0.1:18080/ads/nav?to=http%3A%2F%2Fshop.example%2Fa%20b%3Fx%3D1", AdUtils.navigated.get(0));

        AdUtils.navigated.clear();
        NavigationReporter disabled = new NavigationReporter(RuntimeEnvironment.getApplication(), null, null);
        disabled.reportUrl("http://shop.example/");
        // With neither host nor config, canReport is still true, yet reportUrl records nothing.
        assertTrue(disabled.canReport());
        assertTrue(AdUtils.navigated.isEmpty());
        // A fresh config starts with no URL list.
        assertNull(new ReporterConfig().urls);
    }
}
