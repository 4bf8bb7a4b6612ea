/*
 * Shows one info article, loaded in two network steps: a feed request whose first item is kept,
 * then an article request for that item's link. The translation whose language matches the current
 * language is rendered into the stub's content layout. The progress, message and retry views show
 * each step's state, and the retry button reruns whichever step has no result yet. The item,
 * article and language go into the saved instance state, so onStart can skip steps already done.
 * Rendering orders the article's typed content parts by their index, and tab parts recurse into
 * the same filler as an accordion.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import de.jalnenor.bayerintouch.adapter.ImagesAdapter;
import de.jalnenor.bayerintouch.adapter.VideosAdapter;
import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.GalleryContentPart;
import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleContent;
import de.jalnenor.bayerintouch.data.RSSArticleTranslation;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSLink;
import de.jalnenor.bayerintouch.data.SubheaderContentPart;
import de.jalnenor.bayerintouch.data.TabsContentPart;
import de.jalnenor.bayerintouch.data.TeaserContentPart;
import de.jalnenor.bayerintouch.data.TextContentPart;
import de.jalnenor.bayerintouch.data.VideoContentPart;
import de.jalnenor.bayerintouch.network.request.ArticleRequest;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;
import de.jalnenor.bayerintouch.util.AnimationUtils;
import de.jalnenor.bayerintouch.util.BayerLinkMovementMethod;
import de.jalnenor.bayerintouch.util.HtmlUtils;
import de.jalnenor.bayerintouch.util.Tracker;

import java.util.ArrayList;

public class InfoFragment extends BaseFeedFragment implements View.OnClickListener {

    /**
     * Bundle keys used by onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_RSS_FEED_ITEM = "STATE_RSS_FEED_ITEM";
    private static final String STATE_RSS_ARTICLE = "STATE_RSS_ARTICLE";
    private static final String STATE_SELECTED_LANGUAGE = "STATE_SELECTED_LANGUAGE";

    /**
     * Stays null until the article request succeeds or a saved article is restored; onStart and
     * the retry button use null to decide which request to run.
     */
    private RSSArticle mArticle = null;
    /**
     * First item of the info feed; its link drives the article request and its title is passed to
     * the image and video adapters.
     */
    private BookmarkableItem mItem;
    /**
     * Compared with each translation's language in populateArticleView; on recreation it is
     * overwritten by the saved string.
     */
    private String mCurrentLanguage = "EN";
    private View mLoadingProgressView;
    private TextView mLoadingMessageView;
    private View mLoadingButtonView;
    private ViewStub mArticleStub;
    /**
     * Filled in step with mTabHeaderViews, so the same index in both lists belongs to one tab; the
     * tab click handler relies on that pairing.
     */
    private ArrayList<View> mTabContentViews = new ArrayList<View>();
    private ArrayList<CheckedTextView> mTabHeaderViews = new ArrayList<CheckedTextView>();

    private RequestListener<RSSArticle> mInfoArticleRequestListener = new RequestListener<RSSArticle>() {

        @Override
        public void onRequestSuccess(RSSArticle result) {
            // A null result is treated like an empty feed: show the empty message and offer the
            // retry button.
            if (result != null) {
                mArticle = result;
                populateArticleView();
            } else {
                mLoadingMessageView.setText(R.string.loading_message_empty);
                mLoadingProgressView.setVisibility(View.GONE);
                mLoadingMessageView.setVisibility(View.VISIBLE);
                mLoadingButtonView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            // A missing connection gets its own message; any other failure gets the generic error
            // text.
            if (exception instanceof NoNetworkException)
                mLoadingMessageView.setText(R.string.loading_message_no_connection);
            else
                mLoadingMessageView.setText(R.string.loading_message_error);

            mLoadingButtonView.setVisibility(View.VISIBLE);
            mLoadingMessageView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setVisibility(View.GONE);
        }
    };

    private RequestListener<RSSFeed> mInfoFeedItemRequestListener = new RequestListener<RSSFeed>() {

        @Override
        public void onRequestSuccess(RSSFeed result) {
            if (result != null) {
                // Server-side error data goes to the base class handler; the loading views are
                // left unchanged here.
                if (result.getErrorData() != null) {
                    handleFeedRequestError(result.getErrorData());
                } else {
                    if (result.getItems() != null && result.getItems().size() > 0) {
                        // Only the first feed item is used; its article is fetched next.
                        mItem = result.getItems().get(0);
                        requestInfoArticle();
                    } else {
                        mLoadingMessageView.setText(R.string.loading_message_empty);
                        mLoadingProgressView.setVisibility(View.GONE);
                        mLoadingMessageView.setVisibility(View.VISIBLE);
                        mLoadingButtonView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                mLoadingMessageView.setText(R.string.loading_message_empty);
                mLoadingProgressView.setVisibility(View.GONE);
                mLoadingMessageView.setVisibility(View.VISIBLE);
                mLoadingButtonView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            exception.printStackTrace();
            if (exception instanceof NoNetworkException)
                mLoadingMessageView.setText(R.string.loading_message_no_connection);
            else
                mLoadingMessageView.setText(R.string.loading_message_error);

            mLoadingButtonView.setVisibility(View.VISIBLE);
            mLoadingMessageView.setVisibility(View.VISIBLE);
            mLoadingProgressView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore the step results so onStart can resume where it stopped; on a fresh start the
        // screen change is tracked instead.
        setHasOptionsMenu(true);

        if (savedInstanceState != null) {
            mItem = savedInstanceState.getParcelable(STATE_RSS_FEED_ITEM);
            mArticle = savedInstanceState.getParcelable(STATE_RSS_ARTICLE);
            mCurrentLanguage = savedInstanceState.getString(STATE_SELECTED_LANGUAGE);
        } else {
            // Tracked only when there is no saved state, so recreation (for example after
            // rotation) does not count a second visit.
            Tracker.trackScreenChange("Info");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stub still lives in the freshly inflated layout here; populateArticleView inflates
        // it later.
        mArticleStub = (ViewStub) getView().findViewById(R.id.info_stub);
        mLoadingProgressView = getView().findViewById(R.id.loading_progress);
        mLoadingMessageView = (TextView) getView().findViewById(R.id.loading_message);
        mLoadingButtonView = getView().findViewById(R.id.loading_button);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The retry button reuses this fragment's onClick, which switches on the view id.
        mLoadingButtonView.setOnClickListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable(STATE_RSS_FEED_ITEM, mItem);
        outState.putParcelable(STATE_RSS_ARTICLE, mArticle);
        outState.putString(STATE_SELECTED_LANGUAGE, mCurrentLanguage);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Resume the chain at the first missing result: no item means start with the feed, no
        // article means fetch the article, otherwise only render.
        if (mItem == null) {
            requestInfoFeedItem();
        } else if (mArticle == null) {
            requestInfoArticle();
        } else {
            // Calling setVisibility(VISIBLE) on a ViewStub inflates it, so a visible stub means
            // this view already shows the article and rebuilding it is skipped.
            if(mArticleStub.getVisibility() != View.VISIBLE) {
                populateArticleView();
            }
        }
    }

    private void populateArticleView() {
        mLoadingProgressView.setVisibility(View.INVISIBLE);
        mLoadingButtonView.setVisibility(View.INVISIBLE);
        mLoadingMessageView.setVisibility(View.INVISIBLE);
        mArticleStub.setVisibility(View.VISIBLE);

        // Each matching translation refills the same container, and fillContentView clears it
        // first, so if several translations share the language the last one is what stays visible.
        for (RSSArticleTranslation translation : mArticle.getTranslations()) {
            if (translation.getLanguage().equals(mCurrentLanguage)) {
                LinearLayout contentView = (LinearLayout) getView().findViewById(R.id.article_content);
                fillContentView(translation.getContent(), contentView);
            }
        }
    }

    private void createSubheaderPartView(SubheaderContentPart part, LinearLayout parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_info_subheader, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.article_subheader);
        // Parse the subheader markup into styled text and drop trailing whitespace so no blank
        // lines follow it.
        textView.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(part.getSubheader())));

        parent.addView(view);
    }

    private void createTextPartView(TextContentPart part, LinearLayout parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_info_text, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.article_text);
        // Parsed twice: the first pass turns escaped markup into a markup string, the second
        // styles it, e.g. "&lt;b&gt;x&lt;/b&gt;" becomes "<b>x</b>" and then a bold x.
        textView.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(Html.fromHtml(part.getText()).toString())));
        // Makes links in the parsed text respond to taps through the app's own movement method.
        textView.setMovementMethod(BayerLinkMovementMethod.getInstance());

        parent.addView(view);
    }

    private void createGalleryPartView(GalleryContentPart part, LinearLayout parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_gallery, parent, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.article_images);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.article_image_indicator);

        // The adapter gets the feed item's title as well as the part's images.
        ImagesAdapter adapter = new ImagesAdapter(getActivity(), mItem.getTitle());
        adapter.setItems(part.getImages());

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // The page dots are hidden only for exactly one page; zero pages give a count of 0, so the
        // indicator stays visible.
        if (adapter.getCount() == 1)
            indicator.setVisibility(View.GONE);
        else
            indicator.setVisibility(View.VISIBLE);

        parent.addView(view);

    }

    private void createVideoPartView(VideoContentPart part, LinearLayout parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_videos, parent, false);

        ViewPager pager = (ViewPager) view.findViewById(R.id.article_videos);
        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.article_video_indicator);

        VideosAdapter adapter = new VideosAdapter(getActivity(), mItem.getTitle());
        adapter.setItems(part.getVideos());

        pager.setAdapter(adapter);
        indicator.setViewPager(pager);

        // Same dot rule as the gallery: only a single video hides the indicator.
        if (adapter.getCount() == 1)
            indicator.setVisibility(View.GONE);
        else
            indicator.setVisibility(View.VISIBLE);

        parent.addView(view);
    }

    private void createTabPartView(TabsContentPart part, LinearLayout parent) {
        // Each tab gets its own header and content block, and its content is filled through
        // fillContentView, so tabs can hold any part type, including further tabs.
        for (int i = 0; i < part.getTabs().size(); i++) {
            final RSSArticleContent content = part.getTabs().get(i);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_tab, parent, false);
            CheckedTextView titleView = (CheckedTextView) view.findViewById(R.id.article_title);
            LinearLayout contentView = (LinearLayout) view.findViewById(R.id.article_content);

            // The lists gather the tabs of every tab part in the article, so opening one tab
            // closes open tabs in other tab groups too.
            mTabContentViews.add(contentView);
            mTabHeaderViews.add(titleView);

            titleView.setText(content.getTitle());
            titleView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Accordion toggle: the tapped header flips between expanded and collapsed,
                    // and every other tab is hidden and unchecked.
                    View viewToExpand = null;
                    for (int idx = 0; idx < mTabHeaderViews.size(); idx++) {
                        CheckedTextView tabHeaderView = mTabHeaderViews.get(idx);
                        View tabContentView = mTabContentViews.get(idx);
                        if (tabHeaderView == v) {
                            // The checked state marks an expanded tab, so tapping an open tab
                            // collapses it with an animation.
                            if (tabHeaderView.isChecked()) {
                                AnimationUtils.collapse(tabContentView);
                                tabHeaderView.setChecked(false);
                            } else {
                                viewToExpand = tabContentView;
                                tabHeaderView.setChecked(true);
                            }
                        } else {
                            // Other tabs are hidden at once, without animation.
                            tabContentView.setVisibility(View.GONE);
                            tabHeaderView.setChecked(false);
                        }
                    }
                    // Expansion happens after the loop so all other tabs are already hidden when
                    // the scroll target is measured.
                    if (viewToExpand != null) {
                        final ScrollView scrollView = (ScrollView) getView().findViewById(R.id.article_scrollview);
                        final View viewToScroll = viewToExpand;
                        // Read once before the animation starts instead of on every progress step.
                        final int abHeight = getActionBarHeight();
                        AnimationUtils.expand(viewToExpand, new AnimationUtils.AnimationProgressListener() {

                            @Override
                            public void onAnimationProgress() {

                                // Posted so the scroll position is read after the layout pass that
                                // follows each animation step.
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The target offset is the tab block's top inside its
                                        // container plus the container's top, minus the action bar
                                        // height so the header is not hidden under it, e.g. 400 +
                                        // 120 - 56 scrolls to 464.
                                        int tabTop = ((View) viewToScroll.getParent()).getTop();
                                        int contentTop = ((View) ((View) viewToScroll.getParent()).getParent()).getTop();
                                        scrollView.scrollTo(0, contentTop + tabTop - abHeight);
                                    }
                                });

                            }
                        });
                    }
                }
            });
            fillContentView(content, contentView);

            parent.addView(view);
        }
    }

    private void createTeaserPartView(TeaserContentPart part, LinearLayout parent) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_teaser, parent, false);
        TextView toplineView = (TextView) view.findViewById(R.id.article_topline);
        // The teaser layout's root view is itself the LinearLayout that receives the link views.
        LinearLayout linksView = (LinearLayout) view;

        toplineView.setText(part.getTopline());

        for (int i = 0; i < part.getLinks().size(); i++) {
            final RSSLink link = part.getLinks().get(i);
            // Links without a description get no view at all.
            if (!TextUtils.isEmpty(link.getDescription())) {
                // Inflated against the outer parent only for layout parameters; the view is added
                // to the teaser's own container.
                TextView linkView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_link, parent, false);
                linkView.setText(link.getDescription());
                linkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a link opens its URL in the app's web screen.
                        SingleFragmentActivity.displayWeb(getActivity(), link.getUrl());
                    }
                });
                linksView.addView(linkView);
            }
        }

        parent.addView(view);
    }

    private void fillContentView(RSSArticleContent content, LinearLayout contentView) {
        // Cleared first so filling the same container again replaces its parts instead of adding
        // them twice.
        contentView.removeAllViews();

        // Parts are kept in one list per type, each tagged with a position; the total count is the
        // range of positions searched, 0 to partsCount - 1.
        int partsCount = content.getGalleryParts().size() + content.getSubheaderParts().size() + content.getTextParts().size()
                + content.getTabsParts().size() + content.getVideoParts().size() + content.getTeaserParts().size();

        // For each position, the first part of each type with that index is rendered, in the fixed
        // order subheader, text, gallery, tabs, video, teaser. E.g. subheader 0, text 1, gallery 2
        // gives a count of 3 and renders in that order. A part whose index falls outside the
        // range, or repeats an index within its type, is not rendered.
        for (int i = 0; i < partsCount; i++) {
            for (int j = 0; j < content.getSubheaderParts().size(); j++) {
                SubheaderContentPart part = content.getSubheaderParts().get(j);
                if (part.getIndex() == i) {
                    createSubheaderPartView(part, contentView);
                    break;
                }
            }

            for (int j = 0; j < content.getTextParts().size(); j++) {
                TextContentPart part = content.getTextParts().get(j);
                if (part.getIndex() == i) {
                    createTextPartView(part, contentView);
                    break;
                }
            }

            for (int j = 0; j < content.getGalleryParts().size(); j++) {
                GalleryContentPart part = content.getGalleryParts().get(j);
                if (part.getIndex() == i) {
                    createGalleryPartView(part, contentView);
                    break;
                }
            }

            for (int j = 0; j < content.getTabsParts().size(); j++) {
                TabsContentPart part = content.getTabsParts().get(j);
                if (part.getIndex() == i) {
                    createTabPartView(part, contentView);
                    break;
                }
            }

            for (int j = 0; j < content.getVideoParts().size(); j++) {
                VideoContentPart part = content.getVideoParts().get(j);
                if (part.getIndex() == i) {
                    createVideoPartView(part, contentView);
                    break;
                }
            }

            for (int j = 0; j < content.getTeaserParts().size(); j++) {
                TeaserContentPart part = content.getTeaserParts().get(j);
                if (part.getIndex() == i) {
                    createTeaserPartView(part, contentView);
                    break;
                }
            }
        }

    }

    /**
     * Returns the action bar height in pixels, trying the app's own actionBarStyle attribute first
     * and the framework one second, and 0 if the theme defines neither.
     */
    private int getActionBarHeight() {
        int height = 0;
        TypedValue attributeValue = new TypedValue();
        // With reference resolution on, data holds the resolved style resource, which is then
        // queried for its actionBarSize.
        boolean found = getActivity().getTheme().resolveAttribute(R.attr.actionBarStyle, attributeValue, true);
        if (found) {
            TypedArray a = getActivity().getTheme().obtainStyledAttributes(attributeValue.data, new int[] { R.attr.actionBarSize });
            // The default of 0 applies when the style has no actionBarSize.
            height = a.getDimensionPixelSize(0, 0);
            // TypedArray objects are pooled and must be recycled after use.
            a.recycle();
        } else {
            found = getActivity().getTheme().resolveAttribute(android.R.attr.actionBarStyle, attributeValue, true);
            if (found) {
                TypedArray a = getActivity().getTheme().obtainStyledAttributes(attributeValue.data, new int[] { android.R.attr.actionBarSize });
                height = a.getDimensionPixelSize(0, 0);
                a.recycle();
            }
        }
        return height;
    }

    /**
     * Show only the progress view while the article loads; the listener restores the message and
     * retry button on failure or empty results.
     */
    private void requestInfoArticle() {
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadingMessageView.setVisibility(View.GONE);
        mLoadingButtonView.setVisibility(View.GONE);

        // Needs mItem, so it runs only after the feed step has stored an item or the item was
        // restored.
        ArticleRequest request = new ArticleRequest(mItem.getLink(), getPreferences().getToken());
        getSpiceManager().execute(request, mInfoArticleRequestListener);
    }

    private void requestInfoFeedItem() {
        mLoadingProgressView.setVisibility(View.VISIBLE);
        mLoadingMessageView.setVisibility(View.GONE);
        mLoadingButtonView.setVisibility(View.GONE);

        // The info feed comes from a fixed URL, sent with the token stored in preferences.
        FeedRequest request = new FeedRequest(FeedRequest.INFO_REQUEST_URL, getPreferences().getToken());
        getSpiceManager().execute(request, mInfoFeedItemRequestListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_button:
                // Retry reruns the first missing step; if both results exist, the tap does
                // nothing.
                if (mItem == null) {
                    requestInfoFeedItem();
                } else if (mArticle == null) {
                    requestInfoArticle();
                }
                break;
        }
    }
}
