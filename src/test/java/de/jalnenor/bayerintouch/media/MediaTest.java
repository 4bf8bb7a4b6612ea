/*
 * Opens the article that holds a gallery and four videos. It checks paging through the gallery,
 * the action bar that taps on a photo toggle, playback of a stream resolved through a video
 * service, the hand-off of a YouTube link, the error for a video that fails, and the thumbnails
 * the article request fills in. The UI tests share one AppHost field, and the last test runs the
 * login and article requests directly on the test thread.
 */
package de.jalnenor.bayerintouch.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.VideoView;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleVideo;
import de.jalnenor.bayerintouch.SignedIn;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.network.request.ArticleRequest;
import de.jalnenor.bayerintouch.network.request.LoginRequest;
import de.jalnenor.bayerintouch.ui.activity.ArticlesActivity;
import de.jalnenor.bayerintouch.ui.activity.GalleryActivity;
import de.jalnenor.bayerintouch.ui.activity.VideoActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Galleries and videos of an article, against the stand-in server, whose video service accepts
 * only the app's second key pair.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    private final AppHost mHost = new AppHost();

    /** Signs in and opens the article that holds a gallery and videos. */
    private void openArticle() {
        SignedIn.start(mHost);
        mHost.step("tap:Research campus opens its doors");
        assertTrue(mHost.waitForText("Play video"));
    }

    private boolean barShown() {
        // The activity on top must be an ActionBarActivity, or this cast fails.
        return ((ActionBarActivity) mHost.current()).getSupportActionBar().isShowing();
    }

    private static <T> T load(GoogleHttpClientSpiceRequest<T> request) throws Exception {
        // The request runs on the test thread without RoboSpice's service, so it is given an HTTP
        // request factory here before loadDataFromNetwork runs.
        request.setHttpRequestFactory(AndroidHttp.newCompatibleTransport().createRequestFactory());
        return request.loadDataFromNetwork();
    }

    @Test
    public void galleryOpensAtTappedImageAndPagesWithCaptions() {
        openArticle();
        // The scroll brings the image strip into view, because a touch lands in the middle of a
        // view's shown part.
        mHost.step("scroll:article_scrollview=450");
        // Dragging 600 px to the left pages the strip to the next image, and the touch then opens
        // that image in the gallery.
        mHost.step("swipe:article_images=-600");
        mHost.step("touch:article_images");
        assertTrue(mHost.current() instanceof GalleryActivity);
        assertTrue(mHost.screen().contains("The library"));

        mHost.step("swipe:gallery_pager=-600");
        assertTrue(mHost.screen().contains("The roof garden"));
        // Only a loaded photo takes taps.
        assertTrue(mHost.waitForText("[gallery_image_photoview] image"));
        // The bar starts out shown, and each touch on the photo flips it.
        assertTrue(barShown());
        mHost.step("touch:gallery_image_photoview");
        assertFalse(barShown());
        mHost.step("touch:gallery_image_photoview");
        assertTrue(barShown());
    }

    @Test
    public void serviceVideoPlaysItsResolvedStreamAndRecordsPlayAndPause() {
        openArticle();
        mHost.step("touch:article_videos");
        assertTrue(mHost.current() instanceof VideoActivity);
        VideoView video = (VideoView) mHost.find("video_view");
        // Nothing on the screen changes while the stream is looked up.
        for (int i = 0; i < 10 && !video.isPlaying(); i++) {
            // settle() returns once the screen has stayed the same for 1.5 s with no request
            // pending, which can happen before the stream starts, so it is called up to ten times.
            mHost.settle();
        }
        // The VideoView's private mUri field holds the stream URL that the app set after the
        // lookup.
        assertEquals("https://api.edge-cdn.net/streams/m24-1001/index.m3u8", ReflectionHelpers.getField(video, "mUri").toString());
        assertTrue(video.isPlaying());
        assertEquals(View.GONE, mHost.current().findViewById(R.id.video_progress).getVisibility());

        mHost.step("key:MEDIA_PAUSE");
        assertFalse(video.isPlaying());
        List<String> actions = new ArrayList<>();
        // Tracked actions are read back from the log lines under tag "1" whose message starts with
        // trackVideoAction.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("1")) {
            if (item.msg.startsWith("trackVideoAction")) {
                actions.add(item.msg);
            }
        }
        // Played once on the stream URL and once more when the player is prepared.
        assertEquals("[trackVideoAction Play, trackVideoAction Play, trackVideoAction Pause]", actions.toString());
    }

    @Test
    public void youtubeLinkGoesToYoutubeAndUnknownVideoShowsError() {
        openArticle();
        // Two swipes page the video strip to its third item, which holds a YouTube link.
        mHost.step("swipe:article_videos=-600");
        mHost.step("swipe:article_videos=-600");
        mHost.step("touch:article_videos");
        assertEquals(1, mHost.outsideIntents().size());
        assertEquals("https://www.youtube.com/watch?v=M7lc1UVf-VE", mHost.outsideIntents().get(0).getDataString());
        // The intent names the YouTube app's package, so only that app receives it.
        assertEquals("com.google.android.youtube", mHost.outsideIntents().get(0).getPackage());

        mHost.step("swipe:article_videos=-600");
        mHost.step("touch:article_videos");
        // The fourth video fails to load, so the app stays on the article and shows a toast.
        assertTrue(mHost.waitForText("Play video"));
        assertTrue(mHost.current() instanceof ArticlesActivity);
        assertEquals("The video could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void articleRequestFillsOnlyMissingServiceThumbnails() throws Exception {
        // Signing in first gives the token that the article request needs.
        String token = load(new LoginRequest("anna.berger@example.com", "Spring2024!")).getToken();
        RSSArticle article = load(new ArticleRequest("https://feeds.app.example/news/research-campus.aspx", token));
        List<RSSArticleVideo> videos = article.getTranslations().get(0).getContent().getVideoParts().get(0).getVideos();
        // The first video keeps the image the feed gave it, only the second gets the video
        // service's thumbnail, and the last two stay without an image.
        assertEquals("http://intranet.example/images/video/m24-1001.png", videos.get(0).getImage());
        assertEquals("https://api.edge-cdn.net/thumbnails/m24-1002/mq.png", videos.get(1).getImage());
        assertNull(videos.get(2).getImage());
        assertNull(videos.get(3).getImage());
    }
}
