/*
 * mLanguage starts from the arguments and changes when an icon is tapped. mItems holds the loaded
 * items and is set to null when a request starts, which is how onStart chooses between asking
 * again and redisplaying. requestFacts and populateFacts switch the list, progress and message
 * views and update the language icons. The listener either fills mItems or passes a server error
 * to handleFeedRequestError, which ends the session. Views are looked up in onViewCreated, and the
 * adapter and icon row are built in onActivityCreated, both before onStart runs.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.adapter.FactsAdapter;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.util.ResourceUtils;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

/**
 * Shows the facts feed in one language. A row of language icons, one for each passed language that
 * has an icon, reloads the feed in the tapped language; tapping the current one loads it again.
 */
public class FactsFragment extends BaseFeedFragment implements View.OnClickListener {

    /**
     * These keys hold getInstance's arguments. ARG_LANGUAGE is read in onCreate and ARG_LANGUAGES
     * in onActivityCreated.
     */
    private static final String ARG_LANGUAGE = "ARG_LANGUAGE";
    private static final String ARG_LANGUAGES = "ARG_LANGUAGES";

    private LinearLayout mLanguagesView;
    private ListView mListView;
    private View mProgressView;
    private TextView mMessageView;

    private FactsAdapter mAdapter;

    /**
     * This is the language that is loaded or being loaded. A tap never writes it back to the
     * arguments, so a recreated fragment starts again from the language it was created with.
     */
    private String mLanguage;
    /**
     * Null while nothing is loaded or a request is still pending. An empty list means the feed
     * loaded with no items.
     */
    private ArrayList<RSSItem> mItems;

    public static FactsFragment getInstance(String language, ArrayList<String> languages) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_LANGUAGE, language);
        arguments.putStringArrayList(ARG_LANGUAGES, languages);
        FactsFragment fragment = new FactsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = getArguments().getString(ARG_LANGUAGE);
        // This is tracked once per fragment creation, not on each language switch.
        Tracker.trackScreenChange("Facts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facts, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLanguagesView = (LinearLayout) view.findViewById(R.id.facts_languages);
        mListView = (ListView) view.findViewById(R.id.facts_list);
        mProgressView = view.findViewById(R.id.facts_progress);
        mMessageView = (TextView) view.findViewById(R.id.facts_message);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(R.string.facts_title);
        mAdapter = new FactsAdapter(getActivity());
        mListView.setAdapter(mAdapter);

        // ResourceUtils' order gives the row order; each icon carries its language as the tag.
        ArrayList<String> languages = getArguments().getStringArrayList(ARG_LANGUAGES);
        // A passed language that is not in ResourceUtils.sLanguages gets no icon. The row follows
        // the order of sLanguages, not the order of the passed list.
        for (String language : ResourceUtils.sLanguages) {
            if (languages.contains(language)) {
                ImageView languageView = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_facts_language, mLanguagesView, false);
                languageView.setImageResource(ResourceUtils.getIconResourceIdForLanguage(language));
                languageView.setContentDescription(language);
                languageView.setTag(language);
                languageView.setOnClickListener(this);
                mLanguagesView.addView(languageView);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null means nothing was loaded for the current language yet.
        if (mItems == null) {
            // This covers the first start, and also a start after a request that did not finish
            // before onStop left mItems null.
            requestFacts();
        } else {
            // Items kept from an earlier load are shown again without asking the server.
            populateFacts();
        }
    }

    @Override
    public void onClick(View v) {
        // The tag set in onActivityCreated gives the tapped icon's language.
        mLanguage = (String) v.getTag();
        requestFacts();
    }

    private void requestFacts() {
        // mItems is cleared first, so onStart asks again if the screen stops before the answer
        // arrives.
        mItems = null;
        // The new language is highlighted at once, before its items arrive.
        updateLanguageViews();
        mListView.setVisibility(View.GONE);
        mMessageView.setVisibility(View.GONE);
        mProgressView.setVisibility(View.VISIBLE);

        // The stored token travels with the language. A server-side error comes back inside the
        // feed and is handled in onRequestSuccess, not in onRequestFailure.
        FeedRequest request = new FeedRequest(FeedRequest.FACTS_REQUEST_URL, getPreferences().getToken(), mLanguage);
        getSpiceManager().execute(request, mFactsRequestListener);
    }

    private void populateFacts() {
        updateLanguageViews();
        mProgressView.setVisibility(View.GONE);
        // The list is made visible even for an empty feed, next to the empty message.
        mListView.setVisibility(View.VISIBLE);
        if (mItems.isEmpty()) {
            mMessageView.setText(R.string.facts_empty);
            mMessageView.setVisibility(View.VISIBLE);
        } else {
            mMessageView.setVisibility(View.GONE);
        }

        // The adapter hands the language on to the articles its internal links open.
        mAdapter.setLanguage(mLanguage);
        mAdapter.setItems(mItems);
        mAdapter.notifyDataSetChanged();
    }

    private void updateLanguageViews() {
        for (int i = 0; i < mLanguagesView.getChildCount(); i++) {
            View languageView = mLanguagesView.getChildAt(i);
            // Icons compare their tag with mLanguage. The selected icon is fully opaque and the
            // others are at 0.4. For example, with three icons and the second one current, the
            // alphas are 0.4, 1 and 0.4.
            boolean selected = languageView.getTag().equals(mLanguage);
            languageView.setSelected(selected);
            languageView.setAlpha(selected ? 1f : 0.4f);
        }
    }

    private RequestListener<RSSFeed> mFactsRequestListener = new RequestListener<RSSFeed>() {

        @Override
        public void onRequestSuccess(RSSFeed rssFeed) {
            // Error data takes precedence over any items in the same answer and ends the session.
            if (rssFeed.getErrorData() != null) {
                handleFeedRequestError(rssFeed.getErrorData());
            } else {
                mItems = rssFeed.getItems();
                populateFacts();
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            // After a failed request mItems stays null and the list stays hidden from
            // requestFacts, so the next onStart asks again.
            mProgressView.setVisibility(View.GONE);
            mMessageView.setText(R.string.facts_error);
            mMessageView.setVisibility(View.VISIBLE);
        }
    };
}
