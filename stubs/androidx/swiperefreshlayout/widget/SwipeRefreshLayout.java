// Stand-in for androidx.swiperefreshlayout's SwipeRefreshLayout: a FrameLayout where a pull down refreshes.
// Pulling down 64dp, while the child cannot scroll up, sets refreshing and calls the listener (no spinner is drawn).
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnChildScrollUpCallback {
        boolean canChildScrollUp(SwipeRefreshLayout parent, View child);
    }

    private OnRefreshListener listener;
    private OnChildScrollUpCallback scrollUpCallback;
    private boolean refreshing;
    private float downY = Float.NaN;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnChildScrollUpCallback(OnChildScrollUpCallback callback) {
        scrollUpCallback = callback;
    }

    /**
     * The colours are ignored, since nothing is drawn for the refresh.
     */
    public void setColorSchemeResources(int... colorResIds) {
    }

    /**
     * Only the flag changes; the real SwipeRefreshLayout also shows or hides its spinner.
     */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private boolean canChildScrollUp() {
        View child = getChildCount() > 0 ? getChildAt(0) : null;
        if (scrollUpCallback != null) return scrollUpCallback.canChildScrollUp(this, child);
        return child != null && child.canScrollVertically(-1);
    }

    /** Follows a gesture; true once it has become a pull that started a refresh. */
    private boolean trackPull(MotionEvent event) {
        if (!isEnabled() || refreshing || canChildScrollUp()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!Float.isNaN(downY) && event.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
                    downY = Float.NaN;
                    refreshing = true;
                    if (listener != null) listener.onRefresh();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                downY = Float.NaN;
                break;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackPull(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackPull(event);
        // Every touch that reaches this layout is consumed, even when no pull can start, whereas
        // the real layout returns false then.
        return true;
    }
}
