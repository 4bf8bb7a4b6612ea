/*
 * Shows one feed article in a chosen language. The fragment is created with a bookmarkable item
 * and fetches the full article over the network on first start. It then renders the matching
 * translation's header fields, its indexed content parts (subheaders, HTML text, image and video
 * pagers, collapsible tabs, teaser links), and finally the rating and comments. The fetched
 * article and the selected language survive recreation through saved state, so a restored fragment
 * renders without a new request. Language radio buttons and a local font-size broadcast both
 * re-run the same rendering path, which clears and rebuilds the content, while scroll events
 * become show/hide calls on the host's bars listener.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.viewpagerindicator.CirclePageIndicator;

import de.jalnenor.bayerintouch.adapter.ImagesAdapter;
import de.jalnenor.bayerintouch.adapter.VideosAdapter;
import de.jalnenor.bayerintouch.data.BookmarkableItem;
import de.jalnenor.bayerintouch.data.GalleryContentPart;
import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleComment;
import de.jalnenor.bayerintouch.data.RSSArticleContent;
import de.jalnenor.bayerintouch.data.RSSArticleRating;
import de.jalnenor.bayerintouch.data.RSSArticleTranslation;
import de.jalnenor.bayerintouch.data.RSSLink;
import de.jalnenor.bayerintouch.data.SubheaderContentPart;
import de.jalnenor.bayerintouch.data.TabsContentPart;
import de.jalnenor.bayerintouch.data.TeaserContentPart;
import de.jalnenor.bayerintouch.data.TextContentPart;
import de.jalnenor.bayerintouch.data.VideoContentPart;
import de.jalnenor.bayerintouch.network.request.ArticleRequest;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;
import de.jalnenor.bayerintouch.ui.activity.BaseActivity;
import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;
import de.jalnenor.bayerintouch.ui.view.ObservableScrollView;
import de.jalnenor.bayerintouch.util.AnimationUtils;
import de.jalnenor.bayerintouch.util.BayerLinkMovementMethod;
import de.jalnenor.bayerintouch.util.DateUtils;
import de.jalnenor.bayerintouch.util.HtmlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own scroll listener and as the click listener for the language radio buttons, which
 * are the only views handed this fragment as click listener.
 */
public class ArticleFragment extends BaseFeedFragment implements ObservableScrollView.ScrollViewListener, View.OnClickListener {

    /**
     * Action of the local broadcast that triggers a re-render; it is public so senders outside
     * this class can use it, and a re-render is needed because every text size here is read from
     * preferences only while views are built.
     */
    public static final String ACTION_FONT_SIZE_CHANGED = "ACTION_FONT_SIZE_CHANGED";

    /**
     * Argument key for the item passed to getInstance; the two STATE keys hold the fetched article
     * and the selected language across recreation.
     */
    private static final String EXTRA_RSS_ITEM = "EXTRA_RSS_ITEM";
    private static final String STATE_RSS_ARTICLE = "STATE_RSS_ARTICLE";
    private static final String STATE_SELECTED_LANGUAGE = "STATE_SELECTED_LANGUAGE";

    /**
     * Pixel distance between two scroll callbacks used by onScrollChanged: upward moves must
     * exceed it to show the bars, downward moves must stay below it to hide them.
     */
    private static final int SCROLL_THRESHOLD = 10;

    /**
     * Started in onStart and stopped in onStop, so article requests only run while the fragment is
     * started.
     */
    private SpiceManager mSpiceManager = new SpiceManager(UncachedGoogleHttpClientSpiceService.class);
    /**
     * Set from the host activity in onAttach when it implements the interface and cleared in
     * onDetach; it stays null otherwise, which is why every use is null-checked.
     */
    private OnBarsToggleListener mBarsToggleListener = null;

    private ViewStub mArticleStub;
    private ProgressBar mProgressView;
    /**
     * Null until the request succeeds or saved state restores it; isNeedToUpdateData treats null
     * as the signal to fetch.
     */
    private RSSArticle mArticle = null;
    private BookmarkableItem mItem;
    /**
     * Language code used to pick which translation is rendered; it must match the codes in the
     * maps of populateArticleView and onClick, such as "DE".
     */
    private String mCurrentLanguage = "EN";
    /**
     * Parallel lists filled by createTabPartView: the header at index j controls the content at
     * index j, and the tab click handler walks both lists together.
     */
    private ArrayList<View> mTabContentViews = new ArrayList<View>();
    private ArrayList<CheckedTextView> mTabHeaderViews = new ArrayList<CheckedTextView>();

    /**
     * Stores the item in the arguments bundle, so onCreate can read it back even after the system
     * recreates the fragment.
     */
    public static ArticleFragment getInstance(BookmarkableItem item) {
        ArticleFragment fragment = new ArticleFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(EXTRA_RSS_ITEM, item);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The item must be present in the arguments, since it is dereferenced right away.
        mItem = getArguments().getParcelable(EXTRA_RSS_ITEM);

        // Falls back to the item's default language when its selected language is not among its
        // listed languages, e.g. selected "FR" with languages EN and DE gives the default.
        if (!mItem.getLanguages().contains(mItem.getSelectedLanguage())) {
            mCurrentLanguage = mItem.getDefaultLanguage();
        } else {
            mCurrentLanguage = mItem.getSelectedLanguage();
        }

        // Saved state overrides the item: a restored fragment keeps the language last picked and
        // the article already fetched, so onStart skips the network.
        if (savedInstanceState != null) {
            mArticle = savedInstanceState.getParcelable(STATE_RSS_ARTICLE);
            mCurrentLanguage = savedInstanceState.getString(STATE_SELECTED_LANGUAGE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement the listener makes the cast throw; the exception is only
        // printed and the listener stays null, so the fragment still works without bar toggling.
        try {
            mBarsToggleListener = (OnBarsToggleListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stub holds the article layout and is inflated only when populateArticleView makes it
        // visible; until then only the progress bar is shown.
        mArticleStub = (ViewStub) getView().findViewById(R.id.article_stub);
        mProgressView = (ProgressBar) getView().findViewById(R.id.article_progress);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The article is parcelled in full, so a restored instance can render without fetching
        // again.
        outState.putParcelable(STATE_RSS_ARTICLE, mArticle);
        outState.putString(STATE_SELECTED_LANGUAGE, mCurrentLanguage);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The receiver is registered here and unregistered in onStop, so font-size broadcasts are
        // only handled while the fragment is started.
        mSpiceManager.start(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, getIntentFilter());

        // Without an article a fetch starts and rendering waits for the listener; with one
        // (restored state or an earlier fetch) the view is rendered now, unless the stub was
        // already made visible in this view hierarchy, which avoids rebuilding content on every
        // restart.
        if (isNeedToUpdateData()) {
            requestArticle();
        } else {
            if (mArticleStub.getVisibility() != View.VISIBLE) {
                populateArticleView();
            }
        }
    }

    private IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FONT_SIZE_CHANGED);
        return intentFilter;
    }

    @Override
    public void onStop() {
        super.onStop();

        mSpiceManager.shouldStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mBarsToggleListener = null;
    }

    /**
     * Only a missing article triggers a fetch; a loaded article is not refreshed by this fragment.
     */
    private boolean isNeedToUpdateData() {
        return mArticle == null;
    }

    @SuppressLint("DefaultLocale")
    private void populateArticleView() {
        mProgressView.setVisibility(View.INVISIBLE);
        mArticleStub.setVisibility(View.VISIBLE);

        // Maps language codes to their radio buttons; translations in any other language get no
        // button and are never rendered.
        Map<String, Integer> languagesMap = new HashMap<String, Integer>();
        languagesMap.put("EN", R.id.article_language_en);
        languagesMap.put("DE", R.id.article_language_de);
        languagesMap.put("ES", R.id.article_language_sp);
        languagesMap.put("FR", R.id.article_language_fr);
        languagesMap.put("PT", R.id.article_language_pt);

        ObservableScrollView scrollView = (ObservableScrollView) getView().findViewById(R.id.article_scrollview);

        TextView dateTextView = (TextView) getView().findViewById(R.id.article_date);
        TextView toplineTextView = (TextView) getView().findViewById(R.id.article_topline);
        TextView titleTextView = (TextView) getView().findViewById(R.id.article_title);
        TextView teaserTextView = (TextView) getView().findViewById(R.id.article_teaser);
        TextView linkTextView = (TextView) getView().findViewById(R.id.article_link);

        RadioGroup languageRadioGroup = (RadioGroup) getView().findViewById(R.id.article_languages);
        // Every translation with a known code shows and wires its radio button, but only the one
        // matching mCurrentLanguage fills the views; if none matches, the header and content keep
        // whatever they showed before.
        for (RSSArticleTranslation trans : mArticle.getTranslations()) {
            if (languagesMap.containsKey(trans.getLanguage())) {
                int id = languagesMap.get(trans.getLanguage());
                View radioView = languageRadioGroup.findViewById(id);
                radioView.setVisibility(View.VISIBLE);
                radioView.setOnClickListener(this);
                if (trans.getLanguage().equals(mCurrentLanguage)) {
                    // use preferred default size
                    int textSize = getPreferences().getDefaultFontSize();
                    // The date is formatted for the rendered language; header sizes derive from
                    // the preference, so a default of 16 gives topline and teaser 16 and the title
                    // 20.
                    dateTextView.setText(DateUtils.formatDateString(trans.getContent().getPubDate(), mCurrentLanguage));

                    if (!TextUtils.isEmpty(trans.getContent().getTopline())) {
                        // Topline, title and teaser hold HTML and are converted with
                        // Html.fromHtml; an empty value hides its view, and each branch sets
                        // visibility both ways because this method runs again for other languages.
                        toplineTextView.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(trans.getContent().getTopline())));
                        toplineTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        toplineTextView.setVisibility(View.VISIBLE);
                    } else {
                        toplineTextView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(trans.getContent().getTitle())) {
                        titleTextView.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(trans.getContent().getTitle())));
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize + 4);
                        titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }

                    if (!TextUtils.isEmpty(trans.getContent().getTeaserText())) {
                        teaserTextView.setText(HtmlUtils.trimTrailingWhitespace(Html.fromHtml(trans.getContent().getTeaserText())));
                        teaserTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                        teaserTextView.setVisibility(View.VISIBLE);
                        // Lets links inside the teaser respond to taps through the app's link
                        // movement method.
                        teaserTextView.setMovementMethod(new BayerLinkMovementMethod());
                    } else {
                        teaserTextView.setVisibility(View.GONE);
                    }

                    // The link footer shows the link description when present and otherwise the
                    // raw link, both after a "»" marker; a tap hands the URL to
                    // BaseActivity.handleUrl.
                    final String link = trans.getLink();
                    if (!TextUtils.isEmpty(link)) {
                        linkTextView.setVisibility(View.VISIBLE);
                        linkTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                BaseActivity.handleUrl(getActivity(), link);
                            }
                        });
                        if (!TextUtils.isEmpty(trans.getContent().getLinkDescription())) {
                            linkTextView.setText("\u00bb " + trans.getContent().getLinkDescription());
                        } else {
                            linkTextView.setText("\u00bb " + link);
                        }
                    } else {
                        linkTextView.setVisibility(View.GONE);
                    }

                    LinearLayout contentLayout = (LinearLayout) getView().findViewById(R.id.article_content);
                    // The listener is attached here because the scroll view exists only after the
                    // stub is inflated.
                    scrollView.setScrollViewListener(this);
                    // Articles whose topline starts with "editorial" in any case, and items whose
                    // link contains the facts-overview path, hide the date.
                    if ((trans.getContent().getTopline() != null && trans.getContent().getTopline().toLowerCase().startsWith("editorial")) ||
                            mItem.getLink().contains("/Lets-talk-Facts-Overview/")) {
                        dateTextView.setVisibility(View.GONE);
                    }

                    // Checks the radio button of the rendered language, then rebuilds the body
                    // from this translation's content.
                    languageRadioGroup.check(id);
                    fillContentView(trans.getContent(), contentLayout);
                }
            }
        }
    }

    /**
     * Renders a subheader in its own WebView: Html.fromHtml(...).toString() turns the HTML into
     * plain text with tags dropped and entities decoded, which is then wrapped in the shared
     * inline style and the custom element that style targets; the WebView font size follows the
     * preference.
     */
    private void createSubheaderPartView(SubheaderContentPart part, LinearLayout contentLayout) {
        View subheaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_subheader, contentLayout, false);
        WebView contentWebView = (WebView) subheaderView.findViewById(R.id.article_subheader);

        String content = Html.fromHtml(part.getSubheader()).toString();
        contentWebView.loadData("<style> h2, subheadline_div {font-family:Arial;font-weight:bold;color:rgb(0, 91, 162);}a {color:rgb(0, 91, 162);}</style><subheadline_div>" + content + "</subheadline_div>", "text/html; charset=utf-8", "UTF-8");
        contentWebView.getSettings().setDefaultFontSize(getPreferences().getDefaultFontSize());

        contentLayout.addView(subheaderView);
    }

    /**
     * Uses the same styling as subheaders, but the plain text is not wrapped, and link taps go
     * through mArticleClient instead of loading inside the WebView.
     */
    private void createTextPartView(TextContentPart part, LinearLayout contentLayout) {
        View textView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_text, contentLayout, false);
        WebView contentWebView = (WebView) textView.findViewById(R.id.article_text);

        String content = Html.fromHtml(part.getText()).toString();
        contentWebView.loadData("<style> h2, subheadline_div {font-family:Arial;font-weight:bold;color:rgb(0, 91, 162);}a {color:rgb(0, 91, 162);}</style>" + content, "text/html; charset=utf-8", "UTF-8");
        contentWebView.getSettings().setDefaultFontSize(getPreferences().getDefaultFontSize());
        contentWebView.setWebViewClient(mArticleClient);

        contentLayout.addView(textView);
    }

    /**
     * Gallery part as an image pager with a circle indicator; the indicator is hidden only when
     * the adapter reports exactly one page, and shows for zero or several.
     */
    private void createGalleryPartView(GalleryContentPart part, LinearLayout contentLayout) {
        View galleryView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_gallery, contentLayout, false);
        ViewPager imagePager = (ViewPager) galleryView.findViewById(R.id.article_images);
        CirclePageIndicator articleImageIndicator = (CirclePageIndicator) galleryView.findViewById(R.id.article_image_indicator);

        // The adapter receives the item title along with this part's images.
        ImagesAdapter adapter = new ImagesAdapter(getActivity(), mItem.getTitle());
        adapter.setItems(part.getImages());

        imagePager.setAdapter(adapter);

        articleImageIndicator.setViewPager(imagePager);
        if (adapter.getCount() == 1) {
            articleImageIndicator.setVisibility(View.GONE);
        } else {
            articleImageIndicator.setVisibility(View.VISIBLE);
        }

        contentLayout.addView(galleryView);
    }

    /**
     * Mirrors the gallery layout with a video adapter; the same single-page rule hides the
     * indicator.
     */
    private void createVideoPartView(VideoContentPart part, LinearLayout contentLayout) {
        View videosLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_videos, contentLayout, false);
        ViewPager videosPager = (ViewPager) videosLayout.findViewById(R.id.article_videos);
        CirclePageIndicator videosIndicator = (CirclePageIndicator) videosLayout.findViewById(R.id.article_video_indicator);

        VideosAdapter adapter = new VideosAdapter(getActivity(), mItem.getTitle());
        adapter.setItems(part.getVideos());
        videosPager.setAdapter(adapter);

        videosIndicator.setViewPager(videosPager);
        if (adapter.getCount() == 1) {
            videosIndicator.setVisibility(View.GONE);
        } else {
            videosIndicator.setVisibility(View.VISIBLE);
        }

        contentLayout.addView(videosLayout);
    }

    /**
     * Builds one collapsible section per tab; each section's body is filled by a recursive
     * fillContentView call, so a tab may hold any part type, plus its own rating and comments, in
     * index order.
     */
    private void createTabPartView(TabsContentPart part, LinearLayout contentLayout) {
        for (int i = 0; i < part.getTabs().size(); i++) {
            final RSSArticleContent tab = part.getTabs().get(i);
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_tab, contentLayout, false);
            final CheckedTextView tabTextView = (CheckedTextView) tabView.findViewById(R.id.article_title);
            final LinearLayout tabLayout = (LinearLayout) tabView.findViewById(R.id.article_content);

            // Registering header and body at the same position keeps the two lists aligned for the
            // click handler.
            mTabContentViews.add(tabLayout);
            mTabHeaderViews.add(tabTextView);

            tabTextView.setText(tab.getTitle());
            tabTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Accordion behaviour: the tapped header toggles its own body (collapse
                    // animation when open, expand when closed), while every other registered body
                    // is hidden at once without animation and its header unchecked.
                    View viewToExpand = null;

                    for (int j = 0; j < mTabHeaderViews.size(); j++) {
                        CheckedTextView tabHeaderView = mTabHeaderViews.get(j);
                        View tabContentView = mTabContentViews.get(j);

                        if (tabHeaderView == view) {
                            if (tabHeaderView.isChecked()) {
                                AnimationUtils.collapse(tabContentView);
                                tabHeaderView.setChecked(false);
                            } else {
                                viewToExpand = tabContentView;
                                tabHeaderView.setChecked(true);
                            }
                        } else {
                            tabContentView.setVisibility(View.GONE);
                            tabHeaderView.setChecked(false);
                        }
                    }

                    // While the body expands, each animation step posts a scroll that keeps the
                    // tab just below the action bar: the body's parent top plus that parent's
                    // parent top, minus the bar height, e.g. 120 + 300 − 56 = 364 px; posting
                    // defers the scroll to the view's message queue instead of running it inside
                    // the animation callback.
                    if (viewToExpand != null) {
                        final ScrollView scrollView = (ScrollView) getView().findViewById(R.id.article_scrollview);
                        final View viewToScroll = viewToExpand;
                        final int abHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
                        AnimationUtils.expand(viewToExpand, new AnimationUtils.AnimationProgressListener() {
                            @Override
                            public void onAnimationProgress() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int tabTop = ((View) viewToScroll.getParent()).getTop();
                                        int contentTop = ((View) ((View) viewToScroll.getParent()).getParent()).getTop();
                                        int y = contentTop + tabTop;
                                        scrollView.scrollTo(0, y - abHeight);
                                    }
                                });
                            }
                        });
                    }
                }
            });
            // The tab body is filled before the section is added; fillContentView clears tabLayout
            // first.
            fillContentView(tab, tabLayout);

            contentLayout.addView(tabView);
        }
    }

    /**
     * Teaser part: a topline plus one link row per link with a non-empty description; links
     * without a description are skipped entirely.
     */
    private void createTeaserPartView(TeaserContentPart part, LinearLayout contentLayout) {
        View teaserLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_teaser, contentLayout, false);
        TextView teaserToplineTextView = (TextView) teaserLayout.findViewById(R.id.article_topline);
        // The inflated root must be a LinearLayout; link rows are appended after its existing
        // children, so they appear below the topline.
        LinearLayout teaserLinksLayout = (LinearLayout) teaserLayout;

        teaserToplineTextView.setText(part.getTopline());

        for (int j = 0; j < part.getLinks().size(); j++) {
            final RSSLink link = part.getLinks().get(j);
            if (!TextUtils.isEmpty(link.getDescription())) {
                // Inflated against contentLayout only for layout parameters; the row is attached
                // to the teaser layout below.
                TextView teaserLinkTextView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.layout_link, contentLayout, false);
                teaserLinkTextView.setText("\u00bb " + link.getDescription());
                teaserLinkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Teaser links open through SingleFragmentActivity.displayWeb, not the
                        // handleUrl path used by the header link.
                        SingleFragmentActivity.displayWeb(getActivity(), link.getUrl());
                    }
                });

                teaserLinksLayout.addView(teaserLinkTextView);
            }
        }

        contentLayout.addView(teaserLayout);
    }

    /**
     * Article rating footer; a null rating part adds nothing.
     */
    private void createRatingView(RSSArticleRating ratingPart, LinearLayout contentLayout) {
        if (ratingPart == null) {
            return;
        }

        View ratingView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_rating, contentLayout, false);
        TextView ratingTextView = (TextView) ratingView.findViewById(R.id.article_rating_count);
        RatingBar ratingBar = (RatingBar) ratingView.findViewById(R.id.article_rating_average);

        ratingTextView.setText(getString(R.string.article_reader_rating, ratingPart.getRatingCount()));
        // The average is doubled and truncated for the bar's progress, e.g. 3.7 becomes 7 and 3.2
        // becomes 6.
        ratingBar.setProgress((int) (2 * ratingPart.getRatingAverage()));

        contentLayout.addView(ratingView);
    }

    /**
     * Collapsible comments section: nothing is added for an empty list, and the list must not be
     * null since its size is read first; the header shows the count and toggles the body like a
     * single tab, scrolling it under the action bar while it expands.
     */
    private void createCommentsView(ArrayList<RSSArticleComment> comments, LinearLayout contentLayout, boolean displayRating) {
        if (comments.size() == 0) {
            return;
        }

        View commentsView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_comments, contentLayout, false);
        final CheckedTextView titleTextView = (CheckedTextView) commentsView.findViewById(R.id.article_comments_header);
        final LinearLayout commentsLayout = (LinearLayout) commentsView.findViewById(R.id.article_comments);

        titleTextView.setText(getString(R.string.article_reader_comments, comments.size()));
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleTextView.isChecked()) {
                    AnimationUtils.collapse(commentsLayout);
                    titleTextView.setChecked(false);
                } else {
                    titleTextView.setChecked(true);
                    final ScrollView scrollView = (ScrollView) getView().findViewById(R.id.article_scrollview);
                    final int abHeight = getResources().getDimensionPixelSize(R.dimen.actionbar_height);

                    AnimationUtils.expand(commentsLayout, new AnimationUtils.AnimationProgressListener() {
                        @Override
                        public void onAnimationProgress() {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    // Same offset calculation as for tabs: parent top plus
                                    // grandparent top, minus the action-bar height.
                                    int tabTop = ((View) commentsLayout.getParent()).getTop();
                                    int contentTop = ((View) ((View) commentsLayout.getParent()).getParent()).getTop();
                                    int y = contentTop + tabTop;
                                    scrollView.scrollTo(0, y - abHeight);
                                }
                            });
                        }
                    });
                }
            }
        });

        // Comments are added in list order, with a one-pixel gray divider between neighbours and
        // none after the last, so three comments get two dividers.
        for (int i = 0; i < comments.size(); i++) {
            RSSArticleComment comment = comments.get(i);
            createCommentView(comment, commentsLayout, displayRating);

            if (i != comments.size() - 1) {
                View divider = new View(getActivity());
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                divider.setBackgroundColor(getResources().getColor(R.color.gray));
                divider.setLayoutParams(dividerParams);

                commentsLayout.addView(divider);
            }
        }

        contentLayout.addView(commentsView);
    }

    /**
     * Chooses the plain or the quoted layout depending on whether the comment has a quote; both
     * layouts must provide the date, author, text and rating views looked up below.
     */
    private void createCommentView(RSSArticleComment comment, LinearLayout commentsLayout, boolean displayRating) {
        View commentView;
        if (comment.getQuote() == null) {
            commentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_comment, commentsLayout, false);
        } else {
            commentView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_article_comment_with_quote, commentsLayout, false);
        }

        TextView dateTextView = (TextView) commentView.findViewById(R.id.comment_date);
        TextView userTextView = (TextView) commentView.findViewById(R.id.comment_from);
        TextView textTextView = (TextView) commentView.findViewById(R.id.comment_text);
        TextView ratingTextView = (TextView) commentView.findViewById(R.id.comment_rating_count);
        RatingBar ratingBar = (RatingBar) commentView.findViewById(R.id.comment_rating_average);

        // The date uses the rendered language; the text is HTML with tappable links.
        dateTextView.setText(DateUtils.formatDateString(comment.getDate(), mCurrentLanguage));
        userTextView.setText(comment.getFrom());
        textTextView.setText(Html.fromHtml(comment.getText()));
        textTextView.setMovementMethod(BayerLinkMovementMethod.getInstance());

        // use preferred default size
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPreferences().getDefaultFontSize() - 2);
        userTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPreferences().getDefaultFontSize());
        textTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPreferences().getDefaultFontSize());

        // The rating is read without a null check, so each comment must carry one even when
        // displayRating is false; the progress uses the same doubling as createRatingView.
        ratingTextView.setText(getString(R.string.article_reader_rating, comment.getRating().getRatingCount()));
        ratingBar.setProgress((int) (2 * comment.getRating().getRatingAverage()));

        if (comment.getQuote() != null) {
            TextView quoteUserTextView = (TextView) commentView.findViewById(R.id.comment_quote_from);
            TextView quoteTextView = (TextView) commentView.findViewById(R.id.comment_quote_text);

            // Quote author and text are shown two sizes below the default, matching the comment
            // date.
            quoteUserTextView.setText(comment.getQuote().getFrom());
            quoteTextView.setText(Html.fromHtml(comment.getQuote().getText()));

            // use preferred default size
            quoteUserTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPreferences().getDefaultFontSize() - 2);
            quoteTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getPreferences().getDefaultFontSize() - 2);
        }

        // Announcements hide the per-comment ratings; the views are still filled first.
        if (!displayRating) {
            ratingTextView.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }

        commentsLayout.addView(commentView);
    }

    /**
     * Rebuilds a content layout from scratch; clearing it first lets the same layout be refilled
     * on language or font-size changes without duplicate parts.
     */
    private void fillContentView(RSSArticleContent content, LinearLayout contentLayout) {
        contentLayout.removeAllViews();

        // Parts of all types share one index sequence, and this total sets how many positions are
        // tried.
        int partsCount = content.getGalleryParts().size()
                + content.getSubheaderParts().size()
                + content.getTextParts().size()
                + content.getTabsParts().size()
                + content.getVideoParts().size()
                + content.getTeaserParts().size();

        // For each position i from 0 to partsCount − 1, at most one part per type with index i is
        // rendered, checked in the fixed order subheader, text, gallery, tabs, video, teaser; e.g.
        // a subheader at 0 and texts at 1 and 2 give partsCount 3 and render subheader, text,
        // text, while a part indexed at or beyond the total, or a second part of one type sharing
        // an index, is not rendered.
        for (int i = 0; i < partsCount; i++) {
            for (int j = 0; j < content.getSubheaderParts().size(); j++) {
                SubheaderContentPart subheaderPart = content.getSubheaderParts().get(j);

                if (subheaderPart.getIndex() == i) {
                    createSubheaderPartView(subheaderPart, contentLayout);
                    break;
                }
            }

            for (int j = 0; j < content.getTextParts().size(); j++) {
                TextContentPart textPart = content.getTextParts().get(j);

                if (textPart.getIndex() == i) {
                    createTextPartView(textPart, contentLayout);
                    break;
                }
            }

            for (int j = 0; j < content.getGalleryParts().size(); j++) {
                GalleryContentPart galleryPart = content.getGalleryParts().get(j);

                if (galleryPart.getIndex() == i) {
                    createGalleryPartView(galleryPart, contentLayout);
                    break;
                }
            }

            for (int j = 0; j < content.getTabsParts().size(); j++) {
                TabsContentPart tabPart = content.getTabsParts().get(j);

                if (tabPart.getIndex() == i) {
                    createTabPartView(tabPart, contentLayout);
                    break;
                }
            }

            for (int j = 0; j < content.getVideoParts().size(); j++) {
                VideoContentPart videoPart = content.getVideoParts().get(j);

                if (videoPart.getIndex() == i) {
                    createVideoPartView(videoPart, contentLayout);
                    break;
                }
            }

            for (int j = 0; j < content.getTeaserParts().size(); j++) {
                TeaserContentPart teaserPart = content.getTeaserParts().get(j);

                if (teaserPart.getIndex() == i) {
                    createTeaserPartView(teaserPart, contentLayout);
                    break;
                }
            }
        }

        // A case-insensitive match of the news type "Personnel Announcements" switches off the
        // article rating and the ratings inside comments; the comments themselves still appear.
        boolean isAnnouncement = !TextUtils.isEmpty(content.getNewstype()) && content.getNewstype().equalsIgnoreCase("Personnel Announcements");

        if (!isAnnouncement) {
            createRatingView(content.getRatingPart(), contentLayout);
        }

        createCommentsView(content.getCommentsPart(), contentLayout, !isAnnouncement);
    }

    /**
     * Fetches the article for the item's link with the stored token; the result arrives in
     * mArticleRequestListener.
     */
    private void requestArticle() {
        ArticleRequest request = new ArticleRequest(mItem.getLink(), getPreferences().getToken());

        getSpiceManager().execute(request, mArticleRequestListener);
    }

    /**
     * A result with error data goes to the shared feed error handling and leaves mArticle null,
     * and a null result is ignored; only a clean article is stored and rendered.
     */
    private RequestListener<RSSArticle> mArticleRequestListener = new RequestListener<RSSArticle>() {
        @Override
        public void onRequestSuccess(RSSArticle article) {
            if (article != null) {
                if (article.getErrorData() != null) {
                    handleFeedRequestError(article.getErrorData());
                } else {
                    mArticle = article;
                    populateArticleView();
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException exception) {
            // Failures are only printed; the progress bar stays visible and no retry is scheduled
            // here.
            exception.printStackTrace();
        }
    };

    /**
     * Handles taps on the language radio buttons: the button id is mapped back to its language
     * code and the whole article is rendered again.
     */
    @Override
    public void onClick(View view) {
        SparseArray<String> languagesMap = new SparseArray<String>();
        languagesMap.put(R.id.article_language_en, "EN");
        languagesMap.put(R.id.article_language_de, "DE");
        languagesMap.put(R.id.article_language_sp, "ES");
        languagesMap.put(R.id.article_language_fr, "FR");
        languagesMap.put(R.id.article_language_pt, "PT");

        mCurrentLanguage = languagesMap.get(view.getId());
        populateArticleView();
    }

    /**
     * Shows or hides the host's bars from scroll movement.
     */
    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
        // We take the last son in the scrollview
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // diff is how far the last child's bottom lies below the visible bottom; e.g. child top 0,
        // bottom 2000, viewport 800 and scrollY 1200 give 0, meaning scrolled to the end.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY() + view.getTop()));

        // Bars are shown at the top, at the end, and on upward moves of more than SCROLL_THRESHOLD
        // pixels (200 to 185 shows them, 200 to 195 does nothing); downward moves hide them only
        // when smaller than the threshold, e.g. 200 to 205, while larger downward jumps leave them
        // unchanged.
        if (y == 0) {
            if (mBarsToggleListener != null) {
                mBarsToggleListener.onDisplayBars();
            }
        } else if (diff == 0) {
            if (mBarsToggleListener != null) {
                mBarsToggleListener.onDisplayBars();
            }
        } else if (oldy > y) { // scrolling up
            if (oldy - y > SCROLL_THRESHOLD) {
                if (mBarsToggleListener != null) {
                    mBarsToggleListener.onDisplayBars();
                }
            }
        } else if (y > oldy) { // scrolling down
            if (y - oldy < SCROLL_THRESHOLD) {
                if (mBarsToggleListener != null) {
                    mBarsToggleListener.onHideBars();
                }
            }
        }
    }

    /**
     * Re-renders on font-size broadcasts because all sizes are read from preferences only while
     * views are built; before an article is loaded there is nothing to redraw.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_FONT_SIZE_CHANGED) && mArticle != null) {
                populateArticleView();
            }
        }
    };

    /**
     * Intercepts link taps in text parts; it always returns true, so the WebView itself never
     * navigates and unhandled schemes are ignored.
     */
    private WebViewClient mArticleClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Handle relative link
            if (url.startsWith("~")) {
                // URLs starting with "~" get a fixed intranet base prepended and then take the
                // absolute-URL branch below.
                url = "http://intranet.example/" + url;
            }

            // Check if url is absolute
            if (url.startsWith("http://") || url.startsWith("https://")) {
                BaseActivity.handleUrl(getActivity(), url);
            } else if (url.startsWith("tel:")) {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getActivity().startActivity(callIntent);
            } else if (url.startsWith("mailto:")) {
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                getActivity().startActivity(emailIntent);
            }
            return true;
        }
    };

    /**
     * Implemented by the host activity to show or hide its bars; the calls come from
     * onScrollChanged.
     */
    public interface OnBarsToggleListener {
        void onHideBars();

        void onDisplayBars();
    }

}
