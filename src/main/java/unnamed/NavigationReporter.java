package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Reports ad navigations either through a {@link NavigationHost} or through the
 * URLs of a {@link ReporterConfig}.
 */
@Keep
public final class NavigationReporter {

    private final Context context;

    private NavigationHost navigationHost;
    private ReporterConfig config;

    private boolean forceAllowed;

    /**
     * Create a reporter instantly
     *
     * @param context        context used for reporting through config URLs
     * @param navigationHost navigation host or {@code null}
     * @param config         config used when {@code navigationHost} is {@code null};
     *                       a default one is created when {@code null}
     */
    public NavigationReporter(final Context context, final NavigationHost navigationHost, final ReporterConfig config) {
        this.context = context;
        this.navigationHost = navigationHost;
        this.config = config;

        if (this.config == null) {
            this.config = new ReporterConfig();
        }
    }

    /**
     * Check general reporter state
     *
     * @return {@code true} if reporter is active [in general]
     */
    private boolean isEnabled() {
        return (navigationHost != null && navigationHost.getSettings().enabled) || this.config.enabled;
    }

    /**
     * Check internal state of reporter
     *
     * @return {@code true} if this reporter was allowed via {@link #allow()} or is not enabled in general
     */
    public final boolean canReport() {
        return !isEnabled() || this.forceAllowed;
    }

    /**
     * Allow this reporter to report navigations
     *
     * @see #canReport()
     */
    public final void allow() {
        this.forceAllowed = true;
    }

    /**
     * Report navigation to {@code url}
     *
     * @param url url to report navigation to
     */
    public final void reportUrl(@Nullable String url) {
        if (isEnabled()) {
            if (url == null) {
                url = "";
            }

            if (navigationHost != null) {
                navigationHost.reportNavigation(url, null, 3);
            } else {
                if (this.config.enabled && this.config.urls != null) {
                    for (String configUrl : this.config.urls) {
                        if (!TextUtils.isEmpty(configUrl)) {
                            configUrl = configUrl.replace("{NAVIGATION_URL}", Uri.encode(url));

                            Trace.mark();
                            AdUtils.navigate(context, "", configUrl);
                        }
                    }
                }
            }
        }
    }
}
