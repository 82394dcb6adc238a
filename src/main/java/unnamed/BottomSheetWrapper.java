/*
 * Shows an inflated layout as a bottom sheet in a window's content, optionally anchored to another
 * view and over a dimming scrim. The Builder inflates the content and the sheet wrapper. When
 * dimming is on, it also adds the scrim to the window right away. show puts the content in the
 * sheet container and installs the single behavior callback, which drives the scrim and forwards
 * events to registered callbacks. It then adds the wrapper full screen, or after the anchor is
 * laid out at the anchor's left edge and width. dismiss removes the wrapper and scrim.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.helpshift.views.bottomsheet.HSBottomSheetBehaviour;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetWrapper {

    final View contentView;
    final Window window;
    final View anchorView;
    /**
     * Listeners that receive every state and slide event from the single callback set in
     * setupBottomSheetCallback.
     */
    List<BottomSheetBehavior.BottomSheetCallback> callbacks = new ArrayList<>();
    /**
     * Null unless the Builder dimmed the background; in that case it is already in the window
     * before show runs.
     */
    final View scrimView;
    final boolean dimBackground;
    final float dimAlpha;
    final View wrapperView;
    /**
     * Child of wrapperView that carries the BottomSheetBehavior and hosts contentView.
     */
    final ViewGroup sheetContainer;

    BottomSheetWrapper(View contentView, Window window, View anchorView, @Nullable View scrimView,
                       boolean dimBackground, float dimAlpha, View wrapperView, ViewGroup sheetContainer) {
        this.contentView = contentView;
        this.window = window;
        this.anchorView = anchorView;
        this.scrimView = scrimView;
        this.dimBackground = dimBackground;
        this.dimAlpha = dimAlpha;
        this.wrapperView = wrapperView;
        this.sheetContainer = sheetContainer;
    }

    /*Public Method*/
    public void show() {
        // Must come first: adding the content gives it layout params, which fullScreenLayoutParams
        // and anchoredLayoutParams then read and change.
        sheetContainer.addView(contentView);
        setupBottomSheetCallback();
        if (anchorView != null) {
            showWhenLaidOut();
        } else {
            window.addContentView(wrapperView, fullScreenLayoutParams());
        }
    }

    public void dismiss() {
        // Each view is removed only while attached, so a repeated dismiss does nothing.
        if (ViewCompat.isAttachedToWindow(wrapperView)) ((ViewGroup)wrapperView.getParent()).removeView(wrapperView);
        if (scrimView != null && ViewCompat.isAttachedToWindow(scrimView)) ((ViewGroup)scrimView.getParent()).removeView(scrimView);
    }

    /**
     * The sheet's behavior must be an HSBottomSheetBehaviour, otherwise the cast throws
     * ClassCastException.
     */
    public void setHideable(boolean hideable) {
        ((HSBottomSheetBehaviour) getBottomSheetBehavior()).setHideable(hideable);
    }

    public void addBottomSheetCallback(@Nullable BottomSheetBehavior.BottomSheetCallback callback) {
        callbacks.add(callback);
    }

    public void clearBottomSheetCallbacks() {
        callbacks.clear();
    }


    /*Helper Methods*/
    private void showWhenLaidOut() {
        // Before layout, the anchor's width and window position read as 0, so the work is posted
        // to run on a later turn of the UI loop.
        if (ViewCompat.isLaidOut(anchorView)) {
            addSheetContent();
        } else {
            anchorView.post(new Runnable() {
                @Override
                public void run() {
                    addSheetContent();
                }
            });
        }
    }


    /*Getters and Setters*/
    public View getContentView() {
        return contentView;
    }

    /*Custom methods*/
    void addSheetContent() {
        // align the wrapper view left edge with the anchor left edge
        alignWrapperToAnchor();
        // add the wrapper
        ViewGroup.LayoutParams layoutParams = anchoredLayoutParams();
        addWrapperView(layoutParams);
    }

    ViewGroup.LayoutParams fullScreenLayoutParams(){
        // Changes the content view's own params object in place and returns it, so the wrapper is
        // added with that same object.
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return contentParams;
    }

    ViewGroup.LayoutParams anchoredLayoutParams(){
        ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
        contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Copies the anchor's width in pixels, which is only meaningful once the anchor has been
        // laid out.
        contentParams.width = anchorView.getWidth();
        return contentParams;
    }

    private void addWrapperView(ViewGroup.LayoutParams params) {
        window.addContentView(wrapperView, params);
    }

    private void setupBottomSheetCallback() {
        BottomSheetBehavior behavior = getBottomSheetBehavior();
        // setBottomSheetCallback keeps one callback and replaces any earlier one, so extra
        // listeners go through the callbacks list instead.
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                if (scrimView != null) {
                    // The scrim takes clicks only while expanded and stops at collapsed. Other
                    // states, such as dragging or settling, leave it as it was.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        scrimView.setClickable(true);
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        scrimView.setClickable(false);
                    }
                }

                if (callbacks.size() > 0) {
                    for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                        callback.onStateChanged(bottomSheet, newState);
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                float newAlpha = 0;
                if(dimBackground) {
                    // slideOffset runs from -1 (hidden) through 0 (collapsed) to 1 (expanded), so
                    // negative offsets keep the scrim clear. For example, an offset of 0.5 with
                    // dimAlpha 0.6 gives 0.3, about 30% black blended from transparent.
                    if (slideOffset > 0) newAlpha = slideOffset;
                    if (scrimView != null) {
                        newAlpha = newAlpha * dimAlpha;
                        scrimView.setBackgroundColor(ColorUtils.blendARGB(0, Color.BLACK, newAlpha));
                    }
                }

                if (callbacks.size() > 0) {
                    for (BottomSheetBehavior.BottomSheetCallback callback : callbacks) {
                        callback.onSlide(bottomSheet, slideOffset);
                    }
                }
            }
        });
    }


    void alignWrapperToAnchor() {
        // The anchor's left position
        int[] anchorCoordinates = new int[2];
        anchorView.getLocationInWindow(anchorCoordinates);

        // The content's left position taking into consideration side margins
        View contentView = window.getDecorView();
        // Subtracting the content root's window x turns the anchor's position into one relative to
        // the content area, where addContentView places the wrapper. For example, an anchor at 300
        // with content at 48 gives 252; an anchor left of the content clamps to 0.
        int contentLeftPosition = 0;
        if (contentView != null) {
            final View rootView
                    = contentView.findViewById(android.R.id.content);
            if (rootView != null) {
                int[] rootCoordinates = new int[2];
                rootView.getLocationInWindow(rootCoordinates);
                contentLeftPosition = rootCoordinates[0];
            }
        }

        // position the wrapper left edge with that of the anchor
        wrapperView.setX(Math.max(0, anchorCoordinates[0] - contentLeftPosition));
    }

    public BottomSheetBehavior getBottomSheetBehavior() {
        // from throws IllegalArgumentException when sheetContainer is not a CoordinatorLayout
        // child with a BottomSheetBehavior.
        return BottomSheetBehavior.from(sheetContainer);
    }



    public static class Builder {
        /**
         * Must be set before build, because the default 0 is not a layout resource that inflate
         * can load.
         */
        private int layoutResId;
        private View contentView;
        private boolean dimBackground;
        /**
         * With dimming on, 1 turns the scrim full black at full expansion and 0 keeps it clear.
         */
        private float dimAlpha = 1;
        private View anchorView;
        private Window window;

        public Builder(@NonNull Window window) {
            this.window = window;
        }

        public Builder setLayoutRes(@LayoutRes int layoutResId) {
            this.layoutResId = layoutResId;
            return this;
        }

        public Builder setAnchorView(@Nullable View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setDimBackground(boolean dimBackground) {
            this.dimBackground = dimBackground;
            return this;
        }

        public Builder setDimAlpha(float dimAlpha) {
            this.dimAlpha = dimAlpha;
            return this;
        }

        @SuppressLint("InflateParams")
        public BottomSheetWrapper build() {


            if (window == null) throw new IllegalArgumentException("Bottomsheet layout window can not be null");
            View scrim = null;
            if (dimBackground) {
                scrim = new View(window.getContext());
                // The scrim goes in at build time, before the wrapper that show adds later, so the
                // sheet is drawn above it in the content frame.
                window.addContentView(scrim, window.getAttributes());
            }

            LayoutInflater inflater = LayoutInflater.from(window.getContext());
            // A null root leaves the content without layout params until show adds it to the sheet
            // container.
            contentView = inflater.inflate(layoutResId, null);
            // The casts require the wrapper layout's root to be a CoordinatorLayout and its
            // hs__bottom_sheet view to be a FrameLayout.
            CoordinatorLayout sheetWrapper = (CoordinatorLayout) inflater.inflate(R.layout.hs__bottomsheet_wrapper, null);
            FrameLayout sheetBehavior = (FrameLayout) sheetWrapper.findViewById(R.id.hs__bottom_sheet);
            return new BottomSheetWrapper(contentView, window, anchorView, scrim, dimBackground, dimAlpha, sheetWrapper, sheetBehavior);
        }
    }
}
