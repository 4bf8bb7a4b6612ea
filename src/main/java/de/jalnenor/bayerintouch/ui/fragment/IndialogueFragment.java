/*
 * Loads a feed of RSS items over the network and shows it in a sticky-header list with
 * pull-to-refresh. A loading view doubles as the list's empty view. The items are kept in mItems
 * and in the saved instance state. onStart starts the SpiceManager and either requests the feed
 * when no items are held yet or shows the kept ones. Every request, whether from start, the retry
 * button or a pull, goes through updateIndialogueList and reports to mIndialogueRequestListener.
 * That listener fills the adapter on success, or otherwise shows a message and the retry button. A
 * header click opens either an external link or the in-app article viewer.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.adapter.IndialogueAdapter;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.ui.fragment.base.BaseFragment;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class IndialogueFragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, StickyListHeadersListView.OnHeaderClickListener {

    /**
     * Bundle key for the loaded items, so a recreated fragment shows them without a new request.
     */
    private static final String EXTRA_RSS_ITEMS = "EXTRA_RSS_ITEMS";

    private StickyListHeadersListView mListView;
    private IndialogueAdapter mAdapter;

    /**
     * Null until a non-empty feed has loaded; onStart takes null as the signal to fetch.
     */
    private ArrayList<RSSItem> mItems;

    private PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Created with the fragment, started in onStart and stopped in onStop, so requests are tied to
     * the started state.
     */
    private SpiceManager mSpiceManager = new SpiceManager(UncachedGoogleHttpClientSpiceService.class);

    private TextView mLoadingMessageView;
    private Button mLoadingButtonView;
    private View mLoadingProgressView;
    private View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On recreation the saved items are restored; if none were saved, mItems stays null and
        // onStart fetches.
        if (savedInstanceState != null) {
            mItems = savedInstanceState.getParcelableArrayList(EXTRA_RSS_ITEMS);
        } else {
            Tracker.trackScreenChange("Indialogue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_indialogue, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView = (StickyListHeadersListView) getView().findViewById(R.id.indialogue_list);
        mLoadingView = getView().findViewById(R.id.indialogue_no_data);
        mLoadingProgressView = mLoadingView.findViewById(R.id.loading_progress);
        mLoadingMessageView = (TextView) mLoadingView.findViewById(R.id.loading_message);
        mLoadingButtonView = (Button) mLoadingView.findViewById(R.id.loading_button);
        mPullToRefreshLayout = (PullToRefreshLayout) getView().findViewById(R.id.indialogue_ptr);
        // Header and footer are inflated against the wrapped inner list so their layout parameters
        // suit it, and they are added before onActivityCreated sets the adapter.
        View headerView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_indialogue_header, mListView.getWrappedList(), false);
        View footerView = getLayoutInflater(savedInstanceState).inflate(R.layout.view_footer, mListView.getWrappedList(), false);

        mListView.addHeaderView(headerView);
        mListView.addFooterView(footerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new IndialogueAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // The loading view with its progress, message and retry button shows whenever the adapter
        // has no items.
        mListView.setEmptyView(mLoadingView);
        mListView.setOnHeaderClickListener(this);

        mLoadingButtonView.setOnClickListener(this);

        // Wires the pull gesture on the list to onRefreshStarted.
        ActionBarPullToRefresh
                .from(getActivity())
//                Mark the list as pullable
                .theseChildrenArePullable(mListView)
//                Set the OnRefreshListener
                .listener(this)
//                Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(EXTRA_RSS_ITEMS, mItems);
    }

    @Override
    public void onStart() {
        super.onStart();

        mSpiceManager.start(getActivity());

        mAdapter.notifyDataSetChanged();

        // Fetches only when no items are held; otherwise it refills the adapter from the kept or
        // restored list.
        if (isNeedToUpdateData()) {
            updateIndialogueList();
        } else {
            populateIndialogueList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        mSpiceManager.shouldStop();
    }

    private boolean isNeedToUpdateData() {
        // A load stores only a non-empty list, so after an empty or failed response the next start
        // tries again.
        return mItems == null;
    }

    private void populateIndialogueList() {
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void updateIndialogueList() {
        // Resets the loading view to its progress state and clears any earlier error text before
        // the request.
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadingMessageView.setVisibility(View.VISIBLE);
        mLoadingButtonView.setVisibility(View.GONE);
        mLoadingMessageView.setText(null);

        // The request carries the token from getPreferences(); its result or failure arrives in
        // mIndialogueRequestListener.
        FeedRequest request = new FeedRequest(FeedRequest.INDIALOGUE_REQUEST_URL, getPreferences().getToken());
        mSpiceManager.execute(request, mIndialogueRequestListener);
    }

    @Override
    public void onClick(View v) {
        // Only the retry button in the loading view is registered with this listener.
        switch (v.getId()) {
            case R.id.loading_button:
                updateIndialogueList();
                break;
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        updateIndialogueList();
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView list, View header, int itemPosition, long headerId, boolean currentlySticky) {
        // External items are dropped from a copy, and offset counts those before itemPosition so
        // the index fits the filtered list. For example, with [A external, B, C external, D] and
        // itemPosition 3, offset becomes 2 and the viewer gets [B, D] at index 1, which is D. If
        // the clicked item is itself external, its link is handled and no viewer opens.
        ArrayList<RSSItem> items = new ArrayList<RSSItem>(mItems);
        int offset = 0;

        for (int i = 0; i < mItems.size(); i++) {
            RSSItem item = mItems.get(i);
            if (item.isLinkExternal()) {
                items.remove(item);
                if (i == itemPosition) {
                    BaseActivity.handleUrl(getActivity(), item.getLink());
                    return;
                } else if (i < itemPosition) {
                    offset++;
                }
            }
        }

        ArticlesActivity.show(getActivity(), items, itemPosition - offset);
    }

    private RequestListener<RSSFeed> mIndialogueRequestListener = new RequestListener<RSSFeed>() {
        @Override
        public void onRequestSuccess(RSSFeed result) {
            // The refresh indicator is ended on both success and failure.
            mPullToRefreshLayout.setRefreshComplete();

            // Only a non-empty feed replaces mItems; otherwise the old items stay and the loading
            // view switches from progress to the retry button.
            if (result.getItems() != null && !result.getItems().isEmpty()) {
                mItems = result.getItems();
                populateIndialogueList();

            } else {
                mLoadingProgressView.setVisibility(View.GONE);
                mLoadingMessageView.setVisibility(View.VISIBLE);
                mLoadingButtonView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            mPullToRefreshLayout.setRefreshComplete();

            // Tells the user they are offline rather than showing the general error message.
            if (exception instanceof NoNetworkException) {
                mLoadingMessageView.setText(R.string.loading_message_no_connection);
            } else {
                mLoadingMessageView.setText(R.string.loading_message_error);
            }

            // Swaps the progress indicator for the message and retry button, which restarts the
            // request through onClick.
            mLoadingButtonView.setVisibility(View.VISIBLE);
            mLoadingMessageView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setVisibility(View.GONE);
        }
    };

}
