package unnamed;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class that supports flipping a view stack
 */
public class ViewStack {
    private static final String TAG = ViewStack.class.getSimpleName();
    /**
     * Static, so the stack outlives the instance until reset clears it; only this list is
     * synchronized.
     */
    private static List<View> viewStack = Collections.synchronizedList(new ArrayList<View>());
    private static List<View> hiddenViews = new ArrayList<View>();
    /**
     * Keeps the first Activity passed; later callers' activities are ignored until reset.
     */
    private static ViewStack instance = null;

    private Activity activity;

    /**
     * Get singleton instance
     */
    public synchronized static ViewStack getInstance(Activity activity) {
        if (instance == null) {
            instance = new ViewStack(activity);
        }
        return instance;
    }

    private ViewStack(Activity activity) {
        this.activity = activity;
    }


    public void hideAllViews() {
        synchronized (viewStack) {
            for (View stackView : viewStack) {
                stackView.setVisibility(View.GONE);
            }
        }
        for (View hiddenView : hiddenViews) {
            hiddenView.setVisibility(View.GONE);
        }
    }

    /**
     * The new view is added before hiding others, so it is visible only after the hidden views are
     * set to GONE.
     */
    private void pushView(View view) {
        viewStack.add(view);
        hideAllViews();
        view.setVisibility(View.VISIBLE);
    }


    /**
     * Given a view, position the stack at that view. The view is shown if already on the stack,
     * otherwise it is added to the stack
     */
    public void showView(View view) {
        // Equality lookup; the same view is never added twice through showView.
        int viewIndex = viewStack.indexOf(view);

        if (viewIndex >= 0) {
            // View already in stack, remove anything on top of it
            for (int i = viewStack.size() - 1; i > viewIndex; --i) {
                View topView = viewStack.get(i);
                removeView(topView);
            }

            // This is now the top view
            view.setVisibility(View.VISIBLE);
        } else {
            // View is not in stack, push it
            pushView(view);
        }
    }

    public void goBack() {
        // The last view is never popped; with one or none left the activity finishes instead.
        if (viewStack.size() > 1) {
            int viewIndex = viewStack.size() - 1;
            removeView(viewStack.get(viewIndex));
            showTopView();
        } else if (null != activity) {
            // Destroy yourself
            activity.finish();
            // Clears state after finishing so the next getInstance builds a fresh instance for a
            // new activity.
            reset();
        }
    }

    public void showTopView() {
        hideAllViews();
        // An empty stack also finishes the activity, matching goBack.
        if (!viewStack.isEmpty()) {
            viewStack.get(viewStack.size() - 1).setVisibility(View.VISIBLE);
        } else if (null != activity) {
            // Destroy yourself
            activity.finish();
            reset();
        }
    }

    /**
     * remove a view from the view stack and hide it
     */
    public void removeView(View view) {
        // Removing a view not on the stack still sets it GONE.
        viewStack.remove(view);
        view.setVisibility(View.GONE);
    }

    public View getTopView() {
        View topView = null;
        // Returns null when the stack is empty.
        if (viewStack.size() > 0) {
            int viewStackIndex = viewStack.size() - 1;
            topView = viewStack.get(viewStackIndex);
        }
        return topView;
    }

    /**
     * Add a view so that it can be hidden whenever another view is shown. This is used to
     * hide views not on the view stack. This should be invoked immediately after the views
     * are created.
     */
    public void addHiddenView(View view) {
        // Not deduplicated; adding twice only repeats the hide.
        hiddenViews.add(view);
    }

    public void reset() {
        viewStack.clear();
        hiddenViews.clear();
        instance = null;
    }

}
