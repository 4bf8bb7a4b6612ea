/*
 * Checks where each kind of link leads once a user is signed in: the facts screen's links and its
 * language switch, an intranet link that asks first, outside links in an article's web and text
 * views, and tel: and mailto: links. Each test acts only through AppHost step strings and checks
 * the printed screen, the activity on top, or the intents the host kept for targets outside the
 * app.
 */
package de.jalnenor.bayerintouch.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import de.jalnenor.bayerintouch.SignedIn;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The facts screen, the web screen, intranet links and the article's tel: and mailto: links, each
 * reached from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final String ARTICLE = "Research campus opens its doors";
    private static final String INTRANET_MESSAGE = "This link leads to the intranet";

    @Test
    public void spotlightsFirstItemShowsFactsAndTheLanguageSwitchReloads() {
        AppHost host = SignedIn.start();
        host.step("tap:Spotlights");
        assertTrue(host.waitForText("Facts about our company"));
        host.step("tap:Facts about our company");
        assertTrue(host.waitForText("Water"));
        // The language buttons are images, and the screen text marks the chosen one "(selected)"
        // because it is activated or selected, so EN is the language at the start.
        assertTrue(host.screen().contains("(selected) image \"EN\""));

        host.step("tap:DE");
        assertTrue(host.waitForText("Wasser"));
        String screen = host.screen();
        assertTrue(screen.contains("(selected) image \"DE\""));
        // The whole content reloads in German, so no English text is left on the screen.
        assertFalse(screen.contains("Water"));

        // An external link opens the web screen, an internal one the article pager.
        host.step("tap:» Wasserbericht (PDF)");
        // A web view that has loaded a URL prints as "web: " followed by that URL, which is how
        // the web screen is recognised.
        assertTrue(host.waitForText("web: https://www.example.org/reports/water.pdf"));
        host.step("back");
        host.step("tap:» So sparen wir Wasser");
        // This waits for any text view with the articles_count id to show text, which means the
        // pager of articles has opened.
        assertTrue(host.waitForText("[articles_count]"));
        assertEquals(ArticlesActivity.class, host.current().getClass());
    }

    @Test
    public void intranetLinkAsksFirstThenOpensOrCancels() {
        AppHost host = openArticle();
        host.step("tap:» Campus page on the intranet");
        // While the dialog shows, the host reads only the dialog's window, so its message is part
        // of the screen text.
        assertTrue(host.screen().contains(INTRANET_MESSAGE));
        host.step("tap:Cancel");
        assertFalse(host.screen().contains(INTRANET_MESSAGE));
        assertEquals(ArticlesActivity.class, host.current().getClass());

        host.step("tap:» Campus page on the intranet");
        host.step("tap:Open");
        assertTrue(host.waitForText("web: http://portal.intranet-one.example/sites/campus"));
        assertEquals(SingleFragmentActivity.class, host.current().getClass());
    }

    @Test
    public void outsideLinksOfTheArticleOpenTheWebScreen() {
        AppHost host = openArticle();
        // A link in a text part goes through the article's web view client.
        host.step("link:public campus website");
        assertTrue(host.waitForText("web: https://www.example.org/campus"));
        assertEquals(SingleFragmentActivity.class, host.current().getClass());

        // A link in the teaser text goes through BayerLinkMovementMethod.
        host.step("back");
        host.step("link:Take the lab tour");
        assertTrue(host.waitForText("web: https://feeds.app.example/news/lab-tour.aspx"));
    }

    @Test
    public void telAndMailtoLinksOfTheArticleStartTheirIntents() {
        AppHost host = openArticle();
        host.step("link:+49 30 1234567");
        host.step("link:campus@example.com");
        // Neither link starts an activity of the app; the host keeps both intents in the order
        // they were sent, and only a call to screen() would clear them.
        assertEquals(2, host.outsideIntents().size());
        Intent dial = host.outsideIntents().get(0);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The spaces of the shown number are gone from the tel: URI.
        assertEquals("tel:+49301234567", dial.getDataString());
        Intent mail = host.outsideIntents().get(1);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:campus@example.com", mail.getDataString());
        assertEquals(ArticlesActivity.class, host.current().getClass());
    }

    private AppHost openArticle() {
        AppHost host = SignedIn.start();
        host.step("tap:" + ARTICLE);
        // The teaser link's text shows only once the article has loaded.
        assertTrue(host.waitForText("Take the lab tour"));
        return host;
    }
}
