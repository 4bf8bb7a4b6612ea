/*
 * Checks, below the screen level, the rules the article screens depend on: how ArticleRequest
 * orders the parts of each translation, the bounds of the stored font size, the pager counter
 * after the activity is recreated, and the favorites table's schema and its reset on upgrade.
 * Feeds come from a mock HTTP transport. The pager is started from a plain activity's intent, the
 * way a list would start it.
 */
package de.jalnenor.bayerintouch.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.AppPreferences;
import de.jalnenor.bayerintouch.data.GalleryContentPart;
import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleContent;
import de.jalnenor.bayerintouch.data.RSSItem;
import de.jalnenor.bayerintouch.data.SubheaderContentPart;
import de.jalnenor.bayerintouch.data.TeaserContentPart;
import de.jalnenor.bayerintouch.data.TextContentPart;
import de.jalnenor.bayerintouch.data.VideoContentPart;
import de.jalnenor.bayerintouch.db.DatabaseHelper;
import de.jalnenor.bayerintouch.db.dao.FavoritesDao;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.network.request.ArticleRequest;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The rules the pager and the favourites rest on: the part order, the font bounds, the counter
 * after recreation, the schema.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleRulesTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Four translations, each an item with a lang attribute, in feed order EN, DE, FR, ES.
     */
    private static final String ARTICLE = "<?xml version=\"1.0\" encoding=\"utf-8\"?><rss><channel><title>T</title><items>"
            // lead image, subheader, text, gallery, video, subheader, text, teaser
            + "<item lang=\"EN\"><newstype>Normal</newstype><image><file>/lead.png</file></image>"
            + "<subheadline>S1</subheadline><plaintext><p>T1</p></plaintext>"
            + "<images><image><file>/a.png</file></image><image><file>/b.png</file></image></images>"
            + "<videos><video><mi24Id>m1</mi24Id><image>/v.png</image></video></videos>"
            + "<subheadline>S2</subheadline><plaintext>T2</plaintext><teaser><topline>More</topline></teaser></item>"
            // no video: text, gallery, text, lead image, text
            + "<item lang=\"DE\"><newstype>Normal</newstype><plaintext>T1</plaintext>"
            + "<images><image><file>/a.png</file></image><image><file>/b.png</file></image></images>"
            + "<plaintext>T2</plaintext><image><file>/lead.png</file></image><plaintext>T3</plaintext></item>"
            // no media
            + "<item lang=\"FR\"><newstype>Normal</newstype><subheadline>S</subheadline><plaintext>T</plaintext></item>"
            // news channel: text, one-image gallery, video, gallery, video, text
            + "<item lang=\"ES\"><newstype>Bayer News Channel</newstype><plaintext>T1</plaintext>"
            + "<images><image><file>/a.png</file></image></images><videos><video><mi24Id>m1</mi24Id></video></videos>"
            + "<images><image><file>/b.png</file></image><image><file>/c.png</file></image></images>"
            + "<videos><video><mi24Id>m2</mi24Id></video></videos><plaintext>T2</plaintext></item>"
            + "</items></channel></rss>";

    /** The parts by their index; a gallery with its image count. */
    private static String order(RSSArticleContent content) {
        // One slot per part, so the indices must run from 0 to count minus 1 without a repeat: an
        // index past the end throws, and a gap stays null and is joined as the word null. For
        // example, a subheader at 0 and a text at 1 give sub text.
        String[] slots = new String[content.getSubheaderParts().size() + content.getTextParts().size()
                + content.getGalleryParts().size() + content.getVideoParts().size() + content.getTeaserParts().size()];
        for (SubheaderContentPart part : content.getSubheaderParts()) {
            slots[part.getIndex()] = "sub";
        }
        for (TextContentPart part : content.getTextParts()) {
            slots[part.getIndex()] = "text";
        }
        for (GalleryContentPart part : content.getGalleryParts()) {
            slots[part.getIndex()] = "gallery" + part.getImages().size();
        }
        for (VideoContentPart part : content.getVideoParts()) {
            slots[part.getIndex()] = "video";
        }
        for (TeaserContentPart part : content.getTeaserParts()) {
            slots[part.getIndex()] = "teaser";
        }
        return String.join(" ", slots);
    }

    /**
     * The English item has its video placed first even though its lead image comes earlier, and
     * the lead image ends up as a one-image gallery after the two-image gallery and before the
     * teaser. Without a video, the German item's first gallery moves to the top and the lead image
     * follows the last text. The French item has no media and keeps its order.
     */
    @Test
    public void firstMediaGoesToTheTopAndTheOthersBehindTheLastText() throws Exception {
        ArticleRequest request = new ArticleRequest("https://feeds.app.example/news/a.aspx", "token");
        request.setHttpRequestFactory(new MockHttpTransport.Builder()
                .setLowLevelHttpResponse(new MockLowLevelHttpResponse().setContent(ARTICLE)).build().createRequestFactory());
        // Called directly, so the parsing runs synchronously on the test thread against the mock
        // response.
        RSSArticle article = request.loadDataFromNetwork();

        assertEquals("video sub text sub text gallery2 gallery1 teaser", order(article.getTranslations().get(0).getContent()));
        assertEquals("gallery2 text text text gallery1", order(article.getTranslations().get(1).getContent()));
        assertEquals("sub text", order(article.getTranslations().get(2).getContent()));
        // In the news channel item the first video is placed first, and the expected string lists
        // five parts for the six blocks in the feed, ending with a one-image gallery.
        assertEquals("video text text video gallery1", order(article.getTranslations().get(3).getContent()));
    }

    /** The pager on the given news articles, as a list opens it at its first item. */
    private static ActivityController<ArticlesActivity> articles(String... names) {
        new AppHost();
        ArrayList<RSSItem> items = new ArrayList<>();
        for (String name : names) {
            RSSItem item = new RSSItem();
            item.setLink("https://feeds.app.example/news/" + name + ".aspx");
            item.setLanguages(new ArrayList<>(Arrays.asList("EN")));
            items.add(item);
        }
        // ArticlesActivity.show needs a running activity to start from; Robolectric records the
        // intent instead of starting it, and that intent is then used to build and set up the
        // pager activity.
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        ArticlesActivity.show(launcher, items, 0);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        return Robolectric.buildActivity(ArticlesActivity.class, intent).setup();
    }

    @Test
    public void fontSizeStaysWithinItsBounds() {
        ArticlesActivity activity = articles("research-campus").get();
        AppPreferences preferences = new AppPreferences(mApp);

        // A fresh AppPreferences reads the stored value, so each click has to persist the size,
        // and after these loops the size must sit at MAX_FONT_SIZE and then at MIN_FONT_SIZE.
        assertEquals(14, preferences.getDefaultFontSize());
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.articles_font_increase).performClick();
        }
        assertEquals(AppPreferences.MAX_FONT_SIZE, preferences.getDefaultFontSize());
        for (int i = 0; i < 5; i++) {
            activity.findViewById(R.id.articles_font_decrease).performClick();
        }
        assertEquals(AppPreferences.MIN_FONT_SIZE, preferences.getDefaultFontSize());
        activity.findViewById(R.id.articles_font_increase).performClick();
        // One step up from the minimum is expected to give 12.
        assertEquals(12, preferences.getDefaultFontSize());
    }

    @Test
    public void recreatedPagerOnItsFirstPageShowsItsCounter() {
        // Recreating the activity on its first page must still fill the counter, here 1 of 2.
        ActivityController<ArticlesActivity> controller = articles("research-campus", "lab-tour");
        controller.recreate();
        assertEquals("1/2", ((TextView) controller.get().findViewById(R.id.articles_count)).getText().toString());
    }

    private static String schema(SQLiteDatabase db) {
        // Names of the table and of every index and trigger on it, sorted and joined with spaces
        // into one string; with no such entry, group_concat yields NULL and the method returns
        // null.
        Cursor c = db.rawQuery("select group_concat(name, ' ') from (select name from sqlite_master where tbl_name = ? order by name)",
                new String[]{"favorites"});
        c.moveToFirst();
        String names = c.getString(0);
        c.close();
        return names;
    }

    @Test
    public void schemaIsCreatedAndRecreatedOnUpgrade() {
        DatabaseHelper helper = new DatabaseHelper(mApp);
        SQLiteDatabase db = helper.getWritableDatabase();
        // A new database has the favorites table and one index named favorites_link_INDEX.
        assertEquals("favorites favorites_link_INDEX", schema(db));

        RSSItem item = new RSSItem();
        item.setId("n1");
        item.setTitle("Title");
        item.setTopline("Topline");
        item.setDescription("Text");
        item.setImage("/i.png");
        item.setPubDate("Mon, 11 Mar 2024");
        // The link holds an apostrophe and the item has two languages, so the save and the lookups
        // by link must cope with a quote, and the language list must come back in order.
        item.setLink("https://feeds.app.example/news/o'neil.aspx");
        item.setLanguages(new ArrayList<>(Arrays.asList("EN", "DE")));
        FavoritesDao dao = new FavoritesDao(db);
        dao.save(item);
        assertTrue(dao.isFavoriteExists(item.getLink()));
        assertEquals(Arrays.asList("EN", "DE"), dao.get(item.getLink()).getLanguages());

        // Upgrading from version 1 to 2 must rebuild the same table and index and leave the saved
        // favourite gone.
        helper.onUpgrade(db, 1, 2);
        assertEquals("favorites favorites_link_INDEX", schema(db));
        assertFalse(dao.isFavoriteExists(item.getLink()));
        db.close();
        helper.close();
    }
}
