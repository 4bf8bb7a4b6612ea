/*
 * Shows spotlight items in a multi-column list. SpotlightsAdapter supplies the items, and
 * MultiItemRowListAdapter groups them into rows of a column count taken from resources. onStart
 * fetches when mItems is null and otherwise reuses it. The retry button and pull-to-refresh also
 * go through updateSpotlightsList, and mSpotlightsRequestListener stores the feed items unsorted
 * and uncapped. The loading view serves as the list's empty view for showing progress and errors.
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
import com.sothree.multiitemrowlistadapter.MultiItemRowListAdapter;

import de.jalnenor.bayerintouch.adapter.SpotlightsAdapter;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class SpotlightsFragment extends BaseFeedFragment implements View.OnClickListener, OnRefreshListener {

    private static final String EXTRA_RSS_ITEMS = "EXTRA_RSS_ITEMS";

    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;

    private View mLoadingView;
    private View mLoadingProgressView;
    private TextView mLoadingMessageView;
    private Button mLoadingButtonView;

    private SpotlightsAdapter mAdapter;

    /**
     * Holds the items in feed order with no size limit. Null means nothing has been fetched, which
     * triggers a request in onStart.
     */
    private ArrayList<RSSItem> mItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A restored list is reused without tracking the screen again. It may be null if no
            // fetch had succeeded before saving.
            mItems = savedInstanceState.getParcelableArrayList(EXTRA_RSS_ITEMS);
        } else {
            Tracker.trackScreenChange("Spotlights");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_spotlights, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) getView().findViewById(R.id.spotlights_list);
        mLoadingView = getView().findViewById(R.id.spotlights_no_data);
        mLoadingProgressView = mLoadingView.findViewById(R.id.loading_progress);
        mLoadingMessageView = (TextView) mLoadingView.findViewById(R.id.loading_message);
        mLoadingButtonView = (Button) mLoadingView.findViewById(R.id.loading_button);

        // Header and footer are added here, before onActivityCreated sets the adapter, because
        // older ListView versions reject header views once an adapter is set.
        View headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_spotlights_header, mListView,
                false);
        View footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_spotlights_footer, mListView,
                false);

        mListView.addHeaderView(headerView);
        mListView.addFooterView(footerView);

        mPullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.spotlights_ptr);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.spotlights_title);
        mAdapter = new SpotlightsAdapter(getActivity());

        // The number of items per row and the gap between cells both come from resources and are
        // passed to the row wrapper.
        int columnsNumber = getResources().getInteger(R.integer.spotlights_columns_number); // Number of columns

        int spacing = getResources().getDimensionPixelSize(R.dimen.spacing);

        MultiItemRowListAdapter wrapperAdapter =
                new MultiItemRowListAdapter(getActivity(), mAdapter, columnsNumber, spacing);

        // The ListView holds the wrapper while mAdapter keeps the inner adapter, so
        // populateSpotlightsList changes data through the inner one.
        mListView.setAdapter(wrapperAdapter);
        // The loading view is visible only while the adapter is empty. Once items are set, the
        // list replaces it.
        mListView.setEmptyView(mLoadingView);
        mLoadingButtonView.setOnClickListener(this);
        ActionBarPullToRefresh.from(getActivity()).theseChildrenArePullable(mListView).listener(this)
               .setup(mPullToRefreshLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores null when nothing was loaded, which makes the recreated fragment fetch again.
        outState.putParcelableArrayList(EXTRA_RSS_ITEMS, mItems);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so items already held are shown again without a network call.
        if (isNeedToUpdateData()) {
            updateSpotlightsList();
        } else {
            populateSpotlightsList();
        }
    }

    private boolean isNeedToUpdateData() {
        return mItems == null;
    }

    private void populateSpotlightsList() {
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void updateSpotlightsList() {
        // Puts the loading view back into its spinner state and clears any earlier message before
        // sending the request with the stored token.
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadingMessageView.setVisibility(View.VISIBLE);
        mLoadingButtonView.setVisibility(View.GONE);
        mLoadingMessageView.setText(null);
        FeedRequest request = new FeedRequest(FeedRequest.SPOTLIGHTS_REQUEST_URL,
                getPreferences().getToken());
        getSpiceManager().execute(request, mSpotlightsRequestListener);
    }

    private RequestListener<RSSFeed> mSpotlightsRequestListener = new RequestListener<RSSFeed>() {

        @Override
        public void onRequestSuccess(RSSFeed rssFeed) {
            // Stops the pull indicator first, whichever of onStart, retry or pull started the
            // request.
            mPullToRefreshLayout.setRefreshComplete();

            // Error data inside a delivered feed is handed to the base class instead of being
            // shown as items.
            if (rssFeed.getErrorData() != null) {
                handleFeedRequestError(rssFeed.getErrorData());
            } else if (rssFeed.getItems() != null && !rssFeed.getItems().isEmpty()) {
                // Items are taken exactly as received, with no sorting or limit.
                mItems = rssFeed.getItems();
                populateSpotlightsList();
            } else {
                // A missing or empty item list keeps the previous items and swaps the spinner for
                // the retry button.
                mLoadingProgressView.setVisibility(View.GONE);
                mLoadingMessageView.setVisibility(View.VISIBLE);
                mLoadingButtonView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            mPullToRefreshLayout.setRefreshComplete();
            // A missing connection gets its own text, and every other failure gets the generic
            // error message.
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
        // The retry button inside the loading view is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.loading_button:
                updateSpotlightsList();
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // The pull gesture starts the same fetch as the retry button.
        updateSpotlightsList();
    }

}
