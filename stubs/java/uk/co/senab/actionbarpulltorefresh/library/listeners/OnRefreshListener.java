// Stand-in for ActionBar-PullToRefresh's OnRefreshListener
// (uk.co.senab.actionbarpulltorefresh.library.listeners), which no registry serves.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

/**
 * Told when the user has pulled a pullable view far enough to refresh.
 */
public interface OnRefreshListener {

    /**
     * @param view the pullable view that was pulled
     */
    void onRefreshStarted(View view);
}
