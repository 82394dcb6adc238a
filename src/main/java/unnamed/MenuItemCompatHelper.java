/*
 * Routes menu item action-view calls to the framework MenuItem methods when SdkCheck reports API
 * 26 or higher for the Registry context, and to MenuItemCompat otherwise. Every method repeats the
 * check on each call. Setting the listener also falls back to MenuItemCompat when the framework
 * call throws UnsupportedOperationException.
 */
package unnamed;

import android.os.Build;
import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

/**
 * Helps set menu item related settings.
 */

public class MenuItemCompatHelper {

    /**
     * Sets OnActionExpandListener using the framework method when the version check for 26
     * passes, falling back to the compat method otherwise
     */
    public static <T extends MenuItem.OnActionExpandListener & MenuItemCompat.OnActionExpandListener> void setOnActionExpandListener(final MenuItem item,
                                                                                                                                     final T listener) {
        // The type bound makes the listener fit both APIs, so either path can take it.
        if (SdkCheck.isAtLeast(Registry.getContext(), Build.VERSION_CODES.O)) {
            try {
                item.setOnActionExpandListener(listener);
            } catch (UnsupportedOperationException e) {
                // The failure is logged as a warning rather than rethrown, and the compat call is
                // tried instead.
                Logger.warn("HSMenuItemCompat", "", e);
                // The cast cannot fail, since T implements both listener interfaces.
                MenuItemCompat.setOnActionExpandListener(item,
                        (MenuItemCompat.OnActionExpandListener) listener);
            }
        } else {
            MenuItemCompat.setOnActionExpandListener(item,
                    (MenuItemCompat.OnActionExpandListener) listener);
        }
    }

    public static View getActionView(MenuItem item) {
        if (SdkCheck.isAtLeast(Registry.getContext(), Build.VERSION_CODES.O)) {
            return item.getActionView();
        } else {
            return MenuItemCompat.getActionView(item);
        }
    }

    public static boolean isActionViewExpanded(MenuItem item) {
        if (SdkCheck.isAtLeast(Registry.getContext(), Build.VERSION_CODES.O)) {
            return item.isActionViewExpanded();
        } else {
            return MenuItemCompat.isActionViewExpanded(item);
        }
    }

    public static void collapseActionView(MenuItem item) {
        if (SdkCheck.isAtLeast(Registry.getContext(), Build.VERSION_CODES.O)) {
            item.collapseActionView();
        } else {
            MenuItemCompat.collapseActionView(item);
        }
    }

    public static void expandActionView(MenuItem item) {
        if (SdkCheck.isAtLeast(Registry.getContext(), Build.VERSION_CODES.O)) {
            item.expandActionView();
        } else {
            MenuItemCompat.expandActionView(item);
        }
    }
}
