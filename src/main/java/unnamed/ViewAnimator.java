/*
 * Starts property animations on a view, pairing each fade with a visibility change.
 */
package unnamed;

import android.view.View;

/**
 * Show, hide and rotate views over a duration in milliseconds.
 */
public class ViewAnimator {
    public static void animateShow(View view, int duration) {
        view.setVisibility(View.VISIBLE);
        // Alpha is reset to 0 first, so a view that was already visible still fades in from fully
        // transparent.
        view.setAlpha(0.0f);
        view.animate().alpha(1.0f).setDuration(duration).start();
    }

    public static void animateHide(View view, int duration) {
        // The view becomes GONE only when the fade finishes, keeping its layout space meanwhile. A
        // cancelled animation does not run this end action.
        view.animate().alpha(0.0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }).start();
    }

    public static void animateRotation(View view, int duration, float degrees) {
        view.animate().rotation(degrees).setDuration(duration).start();
    }
}
