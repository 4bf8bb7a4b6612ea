/*
 * Signs in through AppHost and checks the four feed screens reached from the bottom navigation. On
 * News it covers the top pager and rows, their sorting and 20-item cap, the retry and the pull to
 * reload. It also covers the Indialogue sticky headers, the Spotlights rows, and the Info imprint
 * with its links. One test works below the screen and checks that two FeedRequest URLs use HTTPS.
 * The tests reach into views, adapters and, once, a private listener field to check what the
 * screen text cannot show.
 */
package de.jalnenor.bayerintouch.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.adapter.NewsAdapter;
import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.SignedIn;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.network.request.FeedRequest;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;
import de.jalnenor.bayerintouch.util.BayerLinkMovementMethod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * The feed screens News, Indialogue, Spotlights and Info, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedScreensTest {

    /**
     * Title of the special Indialogue post, which the test expects as a section header and as the
     * first of four articles in the pager.
     */
    private static final String ASK_THE_BOARD = "Ask the board: your questions on the new strategy";

    /**
     * After sign-in, the first News row must also be loaded, not just the top pager.
     */
    private AppHost signIn() {
        AppHost host = SignedIn.start();
        assertTrue(host.waitForText("Annual results published"));
        return host;
    }

    /**
     * The News list wraps its NewsAdapter in a HeaderViewListAdapter, so the wrapper is removed
     * before items are read.
     */
    private static NewsAdapter newsAdapter(AppHost host) {
        return (NewsAdapter) ((HeaderViewListAdapter) ((ListView) host.find("news_list")).getAdapter()).getWrappedAdapter();
    }

    @Test
    public void newsShowsTopPagerAndRowsAndOpensTheTappedItem() {
        AppHost host = signIn();
        ViewPager pager = (ViewPager) host.find("list_item_news_pager");
        // The top pager holds the three top items as pages.
        assertEquals(3, pager.getAdapter().getCount());
        host.find("list_item_news_pager_indicator"); // shown, or find throws
        // The top page's picture came from the server, 612 px wide as asked.
        ImageView image = (ImageView) host.find("list_item_news_image");
        assertEquals(612, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        host.step("tap:Research campus opens its doors");
        assertTrue(host.waitForText("[articles_count] 1/18"));
        host.step("back");

        // A row after the first external item, which the article pager leaves out; its English
        // article has no topline.
        ((ListView) host.find("news_list")).setSelection(10);
        host.settle();
        host.step("tap:Site wins safety award");
        assertTrue(host.current() instanceof ArticlesActivity);
        // Worked count: with the three top items first and this row ninth among the rest, it is
        // item 12 of the feed; the one external item before it is left out of the pager, which
        // gives 11 of 18.
        assertTrue(host.waitForText("[articles_count] 11/18"));
        assertTrue(host.waitForText("[article_title] Site wins safety award"));
        // The same row's flag opens the same item, in that language.
        host.step("back");
        View row = host.find("Site wins safety award");
        // Climbs from the title's text view to the row itself, the ListView's direct child, so the
        // flag is found in this row and not in another.
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.list_item_news_flag_de).performClick();
        assertTrue(host.waitForText("[articles_count] 11/18"));
        assertTrue(host.waitForText("[article_title] Standort gewinnt Sicherheitspreis"));
    }

    @Test
    public void factsAndImprintFeedsAreRequestedOverHttps() throws Exception {
        // Each request gets its own transport, whose buildRequest records the URL it is given; the
        // response is an empty channel, which is enough for loading to finish.
        for (FeedRequest request : new FeedRequest[] {new FeedRequest(FeedRequest.FACTS_REQUEST_URL, "token", "EN"),
                new FeedRequest(FeedRequest.INFO_REQUEST_URL, "token")}) {
            MockLowLevelHttpRequest sent = new MockLowLevelHttpRequest()
                    .setResponse(new MockLowLevelHttpResponse().setContent("<rss><channel></channel></rss>"));
            request.setHttpRequestFactory(new MockHttpTransport() {
                @Override
                public LowLevelHttpRequest buildRequest(String method, String url) {
                    return sent.setUrl(url);
                }
            }.createRequestFactory());
            request.loadDataFromNetwork();
            assertTrue(sent.getUrl().startsWith("https://"));
        }
    }

    @Test
    public void newsSortsByTopAndKeepsTheFirstTwenty() {
        AppHost host = signIn();
        ViewPager pager = (ViewPager) host.find("list_item_news_pager");
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is shown without animation, and the UI is settled before its title is
            // read.
            pager.setCurrentItem(i, false);
            host.settle();
            pages.add(((TextView) host.find("list_item_news_title")).getText().toString());
        }
        assertEquals(Arrays.asList("Research campus opens its doors", "A day in the lab", "A new app for patient support"), pages);

        // Rows: the items without top in feed order, 17 of them with the three top items making 20.
        NewsAdapter adapter = newsAdapter(host);
        // Position 0 holds no item, so the feed rows are read from position 1.
        assertNull(adapter.getItem(0));
        List<String> rows = new ArrayList<>();
        for (int i = 1; i < adapter.getCount(); i++) {
            rows.add(((RSSItem) adapter.getItem(i)).getTitle());
        }
        assertEquals(Arrays.asList("Annual results published", "New ways to protect plant health",
                "Editorial: Growing together", "New head of research appointed", "Leading in our markets",
                "Learning every day", "How digital will farming get?", "Annual partner forum", "Site wins safety award",
                "Volunteers plant 5,000 trees", "New canteen menu online", "Saving water at every site",
                "Welcome to 120 new apprentices", "Climate goals confirmed", "Open day draws 8,000 visitors",
                "Five tips for safe passwords", "Young scientists honoured"), rows);

        // Without top items the adapter shows at most 20 rows, item by item.
        ArrayList<RSSItem> plain = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            plain.add(new RSSItem());
        }
        NewsAdapter noTop = new NewsAdapter(host.current());
        noTop.setItems(plain);
        // Twenty-five plain items give 20 rows, and row i is item i, with nothing taking position
        // 0.
        assertEquals(20, noTop.getCount());
        assertSame(plain.get(0), noTop.getItem(0));
        assertSame(plain.get(19), noTop.getItem(19));
    }

    @Test
    public void newsRetriesAfterAFailedLoadAndReloadsOnPull() {
        AppHost host = signIn();
        // Turning the network off and switching tabs makes News load again and fail, which shows
        // the error with a retry button.
        host.step("network:off");
        host.step("tap:Indialogue");
        host.step("tap:News");
        assertTrue(host.waitForText("No internet connection."));
        host.step("network:on");
        host.step("tap:loading_button");
        assertTrue(host.waitForText("Annual results published"));

        NewsAdapter adapter = newsAdapter(host);
        Object before = adapter.getItem(1);
        host.step("drag:news_list=1000");
        // The pull starts a reload, and the loop settles up to 10 times until row 1 holds a new
        // object. The asserts then require a new object with the same title, so the data was
        // reloaded rather than kept.
        for (int i = 0; i < 10 && adapter.getItem(1) == before; i++) {
            host.settle();
        }
        assertNotSame(before, adapter.getItem(1));
        assertEquals("Annual results published", ((RSSItem) adapter.getItem(1)).getTitle());
    }

    @Test
    public void indialogueShowsSpecialPostsAsHeadersAndOpensThem() {
        AppHost host = signIn();
        host.step("tap:Indialogue");
        assertTrue(host.waitForText(ASK_THE_BOARD));
        // The special post is drawn as its section's header, not as a row item.
        View view = host.find(ASK_THE_BOARD);
        // Climbs to the child of a WrapperView, the sticky list's cell for a row and its header,
        // then checks that this child is the header.
        while (!(view.getParent() instanceof WrapperView)) {
            view = (View) view.getParent();
        }
        assertSame(((WrapperView) view.getParent()).getHeader(), view);
        // Scrolled to a later row of its group, the special post stays on top as the sticky header.
        StickyListHeadersListView list = (StickyListHeadersListView) host.find("indialogue_list");
        // Moves past the list's header views to a later row.
        list.setSelection(list.getHeaderViewsCount() + 1);
        host.settle();
        assertTrue(host.screen().contains(ASK_THE_BOARD));
        list.setSelection(0);
        host.settle();

        host.step("tap:" + ASK_THE_BOARD);
        // The special post and the post after it open as items 1 and 2 of the same four-item
        // pager.
        assertTrue(host.waitForText("[articles_count] 1/4"));
        assertTrue(host.waitForText("[article_title] " + ASK_THE_BOARD));
        host.step("back");
        host.step("tap:How do you keep fit at work?");
        assertTrue(host.waitForText("[articles_count] 2/4"));
        assertTrue(host.waitForText("[article_title] How do you keep fit at work?"));

        // A feed with no items stops the spinner and offers a retry, keeping the list.
        host.step("back");
        Fragment fragment = ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.main_container);
        // The fragment's private listener is called directly with an empty RSSFeed, the way a
        // successful load with no items would arrive.
        ReflectionHelpers.<RequestListener<RSSFeed>>getField(fragment, "mIndialogueRequestListener").onRequestSuccess(new RSSFeed());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.loading_button).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.loading_progress).getVisibility());
        assertTrue(host.screen().contains(ASK_THE_BOARD));
    }

    @Test
    public void spotlightsShowsRowsOfColumnsAndOpensFactsAndArticles() {
        AppHost host = signIn();
        host.step("tap:Spotlights");
        assertTrue(host.waitForText("Visit our science museum"));
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) host.find("spotlights_list")).getAdapter()).getWrappedAdapter();
        // The wrapped adapter counts rows, not tiles, and two rows are expected here.
        assertEquals(2, rows.getCount());

        host.step("tap:Facts about our company");
        // The facts tile opens a SingleFragmentActivity with a facts list, not the article pager.
        assertTrue(host.current() instanceof SingleFragmentActivity);
        assertTrue(host.waitForText("[list_item_facts_title] Water"));
        host.step("back");
        host.step("tap:The plant doctor");
        assertTrue(host.waitForText("[articles_count] 1/2"));
        assertTrue(host.waitForText("[article_title] The plant doctor"));
    }

    @Test
    public void infoRendersTheImprintArticlePartByPartWithItsLinks() {
        AppHost host = signIn();
        host.step("tap:Info");
        assertTrue(host.waitForText("[article_topline] Contact us"));
        String screen = host.screen();
        int at = 0;
        // The same in-order search as in the pager tests: each part is looked for after the
        // previous one, so the imprint parts must appear in this order.
        for (String part : new String[] {"[article_subheader] Publisher", "[article_text] Example Group",
                "[article_subheader] Editors", "[article_title] Disclaimer", "[article_title] Copyright",
                "[article_topline] Contact us", "Privacy notice"}) {
            at = screen.indexOf(part, at);
            assertTrue(part + " in order on\n" + screen, at >= 0);
        }

        // The editors' links are kept and handed to the app's link handling.
        TextView text = (TextView) host.find("Maria Lopez (editor in chief), Jonas Weber. Visit the team page or our press site.");
        // The text view must use the app's link movement method, so tapping these links goes to
        // its URL handling and not straight to a view intent.
        assertTrue(text.getMovementMethod() instanceof BayerLinkMovementMethod);
        Spanned spanned = (Spanned) text.getText();
        URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        // The first link span must cover exactly the words team page and keep the URL given in the
        // feed.
        assertEquals("team page", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertEquals("http://portal.intranet-one.example/communications", links[0].getURL());
    }
}
