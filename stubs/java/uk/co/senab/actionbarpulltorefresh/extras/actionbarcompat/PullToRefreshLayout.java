// Stand-in for ActionBar-PullToRefresh's layout
// (uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout), which no
// registry serves. Instead of a header in the action bar it shows a progress bar along its own top.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Wraps pullable views. Dragging one of them down while it is scrolled to its top fills the
 * progress bar; once the drag covers half of this layout's height the listener is told and the bar
 * runs until {@link #setRefreshComplete()}.
 */
public class PullToRefreshLayout extends FrameLayout {

    private static final float REFRESH_SCROLL_DISTANCE = 0.5f;

    private final int mTouchSlop;
    private View[] mPullableViews;
    private OnRefreshListener mListener;
    private ProgressBar mProgressBar;

    /** The pullable view under the finger when the touch began at its top, or null. */
    private View mPulledView;
    private float mInitialY;
    private boolean mBeingDragged;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Called by {@code ActionBarPullToRefresh.SetupWizard.setup}; adds the progress bar above the
     * children.
     */
    public void setUp(Context context, View[] pullableViews, OnRefreshListener listener) {
        mPullableViews = pullableViews;
        mListener = listener;
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setVisibility(GONE);
        addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    /**
     * Ends the refreshing state and hides the progress bar.
     */
    public void setRefreshComplete() {
        mRefreshing = false;
        mProgressBar.setIndeterminate(false);
        mProgressBar.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener == null || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPulledView = findViewReadyForPull(ev.getX(), ev.getY());
                mInitialY = ev.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPulledView != null && ev.getY() - mInitialY > mTouchSlop) {
                    mBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulledView = null;
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mBeingDragged) {
            // No child took the touch: keep following it while it may still become a pull.
            onInterceptTouchEvent(ev);
            return mPulledView != null;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float distance = ev.getY() - mInitialY;
                float refreshDistance = getHeight() * REFRESH_SCROLL_DISTANCE;
                if (distance >= refreshDistance) {
                    startRefresh();
                } else {
                    mProgressBar.setVisibility(VISIBLE);
                    mProgressBar.setProgress((int) (mProgressBar.getMax() * Math.max(0, distance) / refreshDistance));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mProgressBar.setVisibility(GONE);
                mPulledView = null;
                mBeingDragged = false;
                break;
        }
        return true;
    }

    private void startRefresh() {
        View pulledView = mPulledView;
        mPulledView = null;
        mBeingDragged = false;
        mRefreshing = true;
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(VISIBLE);
        mListener.onRefreshStarted(pulledView);
    }

    /**
     * The shown pullable view under (x, y) if it is scrolled to its top, else null.
     */
    private View findViewReadyForPull(float x, float y) {
        Rect rect = new Rect();
        for (View view : mPullableViews) {
            rect.set(0, 0, view.getWidth(), view.getHeight());
            offsetDescendantRectToMyCoords(view, rect);
            if (view.isShown() && rect.contains((int) x, (int) y) && !view.canScrollVertically(-1)) {
                return view;
            }
        }
        return null;
    }
}
