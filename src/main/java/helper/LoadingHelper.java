package helper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toolbar;

/** Window setup, insets, toolbar, back handling and the in-screen loading indicator. */
public class LoadingHelper {

    private static final String LOADING_TAG = "loading_indicator";

    /** The window resizes for the keyboard, which stays hidden until a field is tapped. */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** While loading, the view is dimmed and a spinner sits over the screen content. */
    public static void setLoading(Activity activity, boolean loading, int viewId) {
        View view = activity.findViewById(viewId);
        if (view != null) view.setAlpha(loading ? 0.4f : 1f);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) return;
        View spinner = content.findViewWithTag(LOADING_TAG);
        if (loading && spinner == null) {
            ProgressBar bar = new ProgressBar(activity);
            bar.setIndeterminate(true);
            bar.setTag(LOADING_TAG);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        } else if (!loading && spinner != null) {
            content.removeView(spinner);
        }
    }

    /** Back closes the screen. */
    public static void handleBack(Activity activity) {
        activity.finish();
    }

    /** Pads the given views (the content root without ids) by the system bar insets. */
    public static void applyInsets(Activity activity, int... viewIds) {
        View[] views;
        if (viewIds.length == 0) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            views = new View[]{content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null};
        } else {
            views = new View[viewIds.length];
            for (int i = 0; i < viewIds.length; i++) views[i] = activity.findViewById(viewIds[i]);
        }
        for (View v : views) {
            if (v == null) continue;
            final int l = v.getPaddingLeft(), t = v.getPaddingTop(), r = v.getPaddingRight(), b = v.getPaddingBottom();
            v.setOnApplyWindowInsetsListener((view, insets) -> {
                view.setPadding(l + insets.getSystemWindowInsetLeft(), t + insets.getSystemWindowInsetTop(),
                        r + insets.getSystemWindowInsetRight(), b + insets.getSystemWindowInsetBottom());
                return insets;
            });
            v.requestApplyInsets();
        }
    }

    /** The window's action bar shows the title when it has one; else the layout toolbar becomes it. */
    public static void setupToolbar(Activity activity, int toolbarId) {
        View toolbar = activity.findViewById(toolbarId);
        if (toolbar == null) return;
        if (activity.getActionBar() != null) {
            toolbar.setVisibility(View.GONE);
        } else if (toolbar instanceof Toolbar) {
            activity.setActionBar((Toolbar) toolbar);
        }
    }
}
