/*
 * Drives the app through AppHost from sign-in to the article pager and reads the screen as text,
 * where each view appears as its id in brackets followed by its content. One test checks an
 * article's parts, paging, font, scroll bars and language. The other saves two favourites,
 * restarts the app and deletes one of them in the favourites list.
 */
package de.jalnenor.bayerintouch.article;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import de.jalnenor.bayerintouch.SignedIn;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The article pager and the favourites, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticlePagerTest {

    /**
     * Opens the top news story from a fresh sign-in; its pager counter reads 1 of 18.
     */
    private AppHost openArticle() {
        AppHost host = SignedIn.start();
        host.step("tap:Research campus opens its doors");
        assertTrue(host.waitForText("[articles_count] 1/18"));
        return host;
    }

    /**
     * Each part is searched for from where the previous one was found, so the parts must appear in
     * the given order; on failure the message holds the whole screen.
     */
    private static void assertInOrder(String screen, String... parts) {
        int at = 0;
        for (String part : parts) {
            at = screen.indexOf(part, at);
            assertTrue(part + " in order on\n" + screen, at >= 0);
        }
    }

    @Test
    public void pagerShowsPartsMovesAndChangesFontAndLanguage() {
        AppHost host = openArticle();
        assertInOrder(host.screen(), "[article_title] Research campus opens its doors", "[video_preview] image",
                "[article_subheader] web 14px: A place for ideas", "[article_text] web 14px: After three years",
                "[article_subheader] web 14px: Open to visitors", "[article_images] image", "[article_images] image",
                "[article_title] Facts and figures", "[article_topline] Read more", "» A day in the lab",
                "[article_rating_count] (12 ratings)", "[article_comments_header] Reader comments (2)");

        host.step("tap:articles_next");
        assertTrue(host.waitForText("[articles_count] 2/18"));
        assertTrue(host.screen().contains("[article_title] A day in the lab"));
        host.step("tap:articles_prev");
        assertTrue(host.waitForText("[article_title] Research campus opens its doors"));

        // One increase moves the web-rendered text from 14 to 16 px.
        host.step("tap:articles_font_increase");
        assertTrue(host.waitForText("[article_text] web 16px: After three years"));

        // A small step down hides the bars, the top shows them again.
        host.step("scroll:article_scrollview=5");
        assertFalse(host.screen().contains("[articles_count]"));
        host.step("scroll:article_scrollview=0");
        assertTrue(host.screen().contains("[articles_count] 1/18"));

        // A language button switches the shown translation and marks the chosen button as checked.
        host.step("tap:article_language_de");
        assertTrue(host.waitForText("[article_title] Forschungscampus eröffnet"));
        assertTrue(host.screen().contains("[article_language_de] (checked) DE"));
    }

    @Test
    public void savedArticlesAreListedAndDeletedInTheActionMode() {
        AppHost host = openArticle();
        host.step("tap:articles_favorites");
        assertTrue(host.screen().contains("[articles_favorites] (selected) Favorite"));
        host.step("tap:articles_next");
        host.step("tap:articles_favorites");

        // The restart checks that the favourites were stored and not only kept in memory.
        host.step("restart");
        host.step("tap:bottom_navigation_favorites");
        assertTrue(host.waitForText("[item_favorite_title] A day in the lab"));
        assertTrue(host.screen().contains("[item_favorite_title] Research campus opens its doors"));

        // The header and footer views hold no item: a long press on the header starts no mode,
        // and in the mode a tap on the footer changes nothing.
        ListView list = (ListView) host.find("favorites_list");
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        assertFalse(host.screen().contains("Delete"));
        host.step("longtap:Research campus opens its doors");
        // The last position is the footer; clicking it while the mode is on must leave the
        // selection unchanged, so Delete removes only the long-pressed article.
        list.performItemClick(null, list.getCount() - 1, 0);
        host.step("tap:Delete");
        String screen = host.screen();
        assertTrue(screen.contains("[item_favorite_title] A day in the lab"));
        assertFalse(screen.contains("Research campus opens its doors"));

        // The remaining favourite opens in the article pager on its own text.
        host.step("tap:A day in the lab");
        assertTrue(host.current() instanceof ArticlesActivity);
        assertTrue(host.waitForText("[article_text] web 14px: We followed a team"));
    }
}
