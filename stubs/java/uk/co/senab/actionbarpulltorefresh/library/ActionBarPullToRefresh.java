// Stand-in for ActionBar-PullToRefresh's setup entry point
// (uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh), which no registry serves.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Wires a {@link PullToRefreshLayout}: {@code from(activity).theseChildrenArePullable(views)
 * .listener(listener).setup(layout)}.
 */
public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {

        private final Activity mActivity;
        private View[] mPullableViews;
        private OnRefreshListener mListener;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        /**
         * The layout's descendants that start a refresh when pulled down from their top.
         */
        public SetupWizard theseChildrenArePullable(View... views) {
            mPullableViews = views;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setUp(mActivity, mPullableViews, mListener);
        }
    }
}
