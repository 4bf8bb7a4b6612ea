/*
 * Shows the news feed as a list, keeping the loaded items in mItems so they survive recreation.
 * onStart either reuses held items or calls updateNewsList. The retry button and the
 * pull-to-refresh gesture also call updateNewsList, and mNewsRequestListener receives every
 * result. That listener sorts the items, keeps at most 20 and passes them to NewsAdapter. The
 * loading view is the list's empty view, so its spinner, message and retry button are visible only
 * while the adapter has no items.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.adapter.NewsAdapter;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class NewsFragment extends BaseFeedFragment implements View.OnClickListener, OnRefreshListener {

    private static final String EXTRA_RSS_ITEMS = "EXTRA_RSS_ITEMS";

    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;

    private View mLoadingView;
    private View mLoadingProgressView;
    private TextView mLoadingMessageView;
    private Button mLoadingButtonView;

    private NewsAdapter mAdapter;

    /**
     * Holds the sorted and capped items. Null means nothing has been fetched yet, which makes
     * onStart send a request.
     */
    private ArrayList<RSSItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On restore the saved list is reused and the screen is not tracked again. The restored
        // list is null if no fetch had succeeded before saving.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList(EXTRA_RSS_ITEMS);
        } else {
            Tracker.trackScreenChange("News");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) getView().findViewById(R.id.news_list);
        mLoadingView = getView().findViewById(R.id.news_no_data);
        mLoadingProgressView = mLoadingView.findViewById(R.id.loading_progress);
        mLoadingMessageView = (TextView) mLoadingView.findViewById(R.id.loading_message);
        mLoadingButtonView = (Button) mLoadingView.findViewById(R.id.loading_button);
        mPullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.news_ptr);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.news_title);
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_footer, mListView, false);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.view_header, mListView, false);
        // Header and footer are added before setAdapter because older ListView versions reject
        // addHeaderView once an adapter is set.
        mListView.addFooterView(footerView);
        mListView.addHeaderView(headerView);
        mAdapter = new NewsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The ListView switches between itself and the loading view depending on whether the
        // adapter is empty, so the loading UI disappears once items arrive.
        mListView.setEmptyView(mLoadingView);
        mLoadingButtonView.setOnClickListener(this);
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(mListView).listener(this)
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null is stored when nothing was loaded. onCreate restores it as null, which leads to a
        // new fetch.
        outState.putParcelableArrayList(EXTRA_RSS_ITEMS, mItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so returning to a fragment that already holds items shows them
        // without a network call.
        if (isNeedToUpdateData()) {
            updateNewsList();
        } else {
            populateNewsList();
        }
    }

    private boolean isNeedToUpdateData() {
        return mItems == null;
    }

    private void populateNewsList() {
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void updateNewsList() {
        // Resets the loading view to the spinner with a blank message and hides retry before
        // sending the request, so an earlier error text does not stay visible during loading.
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadingMessageView.setVisibility(View.VISIBLE);
        mLoadingButtonView.setVisibility(View.GONE);
        mLoadingMessageView.setText(null);
        FeedRequest request = new FeedRequest(FeedRequest.NEWS_REQUEST_URL,
                getPreferences().getToken());
        getSpiceManager().execute(request, mNewsRequestListener);
    }

    private RequestListener<RSSFeed> mNewsRequestListener = new RequestListener<RSSFeed>() {

        @Override
        public void onRequestSuccess(RSSFeed rssFeed) {
            // Ends the refresh indicator on every outcome, whether the request came from a pull,
            // the retry button or onStart.
            mPullToRefreshLayout.setRefreshComplete();

            // A response that arrived can still carry error data. The base class handles that case
            // instead of showing items.
            if (rssFeed.getErrorData() != null) {
                handleFeedRequestError(rssFeed.getErrorData());
            } else if (rssFeed.getItems() != null && !rssFeed.getItems().isEmpty()) {
                mItems = rssFeed.getItems();

                // Items with top 0 go last and the rest are sorted by ascending top.
                // Collections.sort is stable, so equal items keep their feed order. For tops 0, 3,
                // 1, 0, 2 the result is 1, 2, 3, 0, 0, with the two zero items in their original
                // order.
                Collections.sort(mItems, new Comparator<RSSItem>() {
                    @Override
                    public int compare(RSSItem lhs, RSSItem rhs) {
                        return (lhs.getTop() == 0 && rhs.getTop() == 0)
                                ? 0
                                : (lhs.getTop() == 0)
                                    ? 1
                                    : (rhs.getTop() == 0)
                                        ? -1
                                        : lhs.getTop() - rhs.getTop();
                    }
                });

                // The cap is applied after sorting, so ranked items are kept ahead of unranked
                // ones. With 35 items, positions 0 to 19 remain. The subList view is copied so
                // that mItems does not refer to the full feed list.
                if (mItems.size() > 20) {
                    mItems = new ArrayList<>(mItems.subList(0, 20));
                }

                populateNewsList();
            } else {
                // A missing or empty item list leaves mItems and the adapter as they were and
                // turns the spinner into the retry prompt.
                mLoadingProgressView.setVisibility(View.GONE);
                mLoadingMessageView.setVisibility(View.VISIBLE);
                mLoadingButtonView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mPullToRefreshLayout.setRefreshComplete();
            // A missing connection gets its own message, and any other failure gets the generic
            // error text.
            if (spiceException instanceof NoNetworkException) {
                mLoadingMessageView.setText(R.string.loading_message_no_connection);
            } else {
                mLoadingMessageView.setText(R.string.loading_message_error);
            }
            mLoadingButtonView.setVisibility(View.VISIBLE);
            mLoadingMessageView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_button:
                updateNewsList();
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The pull gesture uses the same request path as the retry button.
        updateNewsList();
    }

}
