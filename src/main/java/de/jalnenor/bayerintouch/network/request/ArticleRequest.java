/*
 * Fetches one article feed over HTTP, parses it into an RSSArticle, and rearranges each
 * translation's content parts before returning it. Six kinds of part (subheader, text, gallery,
 * tabs, video, teaser) share one position numbering per translation. changePartIndex is the
 * primitive that moves one part and shifts the others so those positions stay consistent.
 * loadDataFromNetwork runs placeMultipleMediaInsideArticle for the reordering. It then fills in
 * missing thumbnails of non-YouTube videos by posting to the thumbnail service with each
 * AppConstants.MI24_KEYS pair until one answers.
 */
package de.jalnenor.bayerintouch.network.request;

import android.text.TextUtils;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import de.jalnenor.bayerintouch.AppConstants;
import de.jalnenor.bayerintouch.data.GalleryContentPart;
import de.jalnenor.bayerintouch.data.RSSArticle;
import de.jalnenor.bayerintouch.data.RSSArticleContent;
import de.jalnenor.bayerintouch.data.RSSArticleTranslation;
import de.jalnenor.bayerintouch.data.RSSArticleVideo;
import de.jalnenor.bayerintouch.data.SubheaderContentPart;
import de.jalnenor.bayerintouch.data.TabsContentPart;
import de.jalnenor.bayerintouch.data.TeaserContentPart;
import de.jalnenor.bayerintouch.data.TextContentPart;
import de.jalnenor.bayerintouch.data.VideoContentPart;
import de.jalnenor.bayerintouch.parser.RSSArticleParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ArticleRequest extends GoogleHttpClientSpiceRequest<RSSArticle> {

    private static final String MI24_THUMBNAIL_REQUEST_URL = "https://api.edge-cdn.net/rest/latest/get_video_object.xml";

    /**
     * Built once by the constructor. It stays null if the token encoding throws.
     */
    private GenericUrl mGenericUrl;

    public ArticleRequest(String url, String token) {
        super(RSSArticle.class);

        try {
            // A null url becomes "null" instead of throwing. The token is form-encoded, so "a b"
            // becomes "a+b".
            mGenericUrl = new GenericUrl(url + "?token=" + URLEncoder.encode(token, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch is not expected to run.
            e.printStackTrace();
        }
    }

    @Override
    public RSSArticle loadDataFromNetwork() throws Exception {
        HttpRequest request = getHttpRequestFactory().buildGetRequest(mGenericUrl);

        // A parse failure propagates out of this method, unlike the thumbnail lookups below, which
        // print and swallow their errors.
        RSSArticle result = new RSSArticleParser().parse(request.execute().getContent());

        placeMultipleMediaInsideArticle(result);

        for (RSSArticleTranslation translation : result.getTranslations()) {
            RSSArticleContent content = translation.getContent();

            for (VideoContentPart part : content.getVideoParts()) {
                for (RSSArticleVideo video : part.getVideos()) {
                    // Only videos that are not YouTube links and have no image get a thumbnail
                    // request. Each such video costs one or more sequential network calls.
                    if (!video.isYoutubeLink() && TextUtils.isEmpty(video.getImage())) {
                        getMi24VideoThumbnail(video);
                    }
                }
            }
        }

        return result;
    }

    /**
     * For each translation, moves the first video part to position 0, or the first gallery part if
     * there is no video. It then moves each remaining media part that sits before the last plain
     * text part to that text part's position. Example: positions are text 0, video 1, text 2,
     * gallery 3, text 4. The video moves to 0 and the first text shifts to 1. The gallery at 3
     * comes before the last text at 4, so changePartIndex(3, 4) makes it gallery 4, text 3.
     */
    private void placeMultipleMediaInsideArticle(RSSArticle article) {
        for (RSSArticleTranslation translation : article.getTranslations()) {
            RSSArticleContent content = translation.getContent();

            // if the article has at least 1 video or 1 gallery - place it at the top
            if (content.getVideoParts() != null && content.getVideoParts().size() > 0) {
                int videoIndex = content.getVideoParts().get(0).getIndex();
                changePartIndex(videoIndex, 0, content);
            }
            else if (content.getGalleryParts() != null && content.getGalleryParts().size() > 0) {
                int galleryIndex = content.getGalleryParts().get(0).getIndex();
                changePartIndex(galleryIndex, 0, content);
            }

            // the remaining videos and galleries are moved behind the last plain text part
            List<Integer> mediaIndexes = content.getAllMediaIndexes();
            // remove the first media index because it is already placed
            if (mediaIndexes.size() > 0) {
                mediaIndexes.remove(0);
            }

            if (mediaIndexes.size() > 0) {
                // Positions change after each move, so each pass fetches the list again and drops
                // its first entry. The loop ends once the first remaining media position is not
                // before the last plain text position.
                while (mediaIndexes.get(0) < content.getLastPlaintextIndex()) {
                    // Moving a part forward to the last text position shifts that text part back
                    // by one, so the media part lands directly after it.
                    changePartIndex(mediaIndexes.get(0), content.getLastPlaintextIndex(), content);
                    mediaIndexes = content.getAllMediaIndexes();
                    mediaIndexes.remove(0);
                }
            }
        }
    }

    /**
     * For each translation, takes the index of the last entry in the text, gallery, video and tabs
     * lists (-1 for an empty or null list). When media come after the last text, it moves that
     * text part to the position of the last video or gallery.
     */
    private void placeVideoInsideArticle(RSSArticle article) {
        for (RSSArticleTranslation translation : article.getTranslations()) {
            RSSArticleContent content = translation.getContent();

            int lastTextIndex = -1;
            if (content.getTextParts() != null && content.getTextParts().size() > 0) {
                int textPartsCount = content.getTextParts().size();
                lastTextIndex = content.getTextParts().get(textPartsCount - 1).getIndex();
            }

            int lastGalleryIndex = -1;
            if (content.getGalleryParts() != null && content.getGalleryParts().size() > 0) {
                int galleryPartsCount = content.getGalleryParts().size();
                lastGalleryIndex = content.getGalleryParts().get(galleryPartsCount - 1).getIndex();
            }

            int lastVideoIndex = -1;
            if (content.getVideoParts() != null && content.getVideoParts().size() > 0) {
                int videoPartsCount = content.getVideoParts().size();
                lastVideoIndex = content.getVideoParts().get(videoPartsCount - 1).getIndex();
            }

            int lastTabsIndex = -1;
            if (content.getTabsParts() != null && content.getTabsParts().size() > 0) {
                int tabsPartsCount = content.getTabsParts().size();
                lastTabsIndex = content.getTabsParts().get(tabsPartsCount - 1).getIndex();
            }

            // Both a gallery and a video come after the last text: the text moves to the last
            // video's position. The tabs block then moves the last tabs part to the gallery's
            // position.
            if (lastGalleryIndex != -1 && lastVideoIndex != -1
                    && lastGalleryIndex > lastTextIndex
                    && lastVideoIndex > lastTextIndex) {
                if (lastTextIndex != -1) {
                    changePartIndex(lastTextIndex, lastVideoIndex, content);
                }

                if (lastTabsIndex != -1) {
                    if (lastTabsIndex > lastTextIndex && lastTabsIndex < lastVideoIndex) {
                        lastTabsIndex++;
                    }
                    if (lastGalleryIndex < lastVideoIndex) {
                        lastGalleryIndex ++;
                    }
                    changePartIndex(lastTabsIndex, lastGalleryIndex, content);
                }
            } else if (lastGalleryIndex != -1 && lastGalleryIndex > lastTextIndex) {
                if (lastTextIndex != -1) {
                    changePartIndex(lastTextIndex, lastGalleryIndex, content);
                }

            } else if (lastVideoIndex != -1 && lastVideoIndex > lastTextIndex) {
                if (lastTextIndex != -1) {
                    changePartIndex(lastTextIndex, lastVideoIndex, content);
                }
            }
        }
    }

    /**
     * For each translation, acts when the last gallery and last video are adjacent and both come
     * before the last text part: it moves that text part to the video's position. Example: gallery
     * 2, video 3, text 5. changePartIndex(5, 3) makes the text 3, the video 4 and the part at 4
     * becomes 5, while the gallery keeps 2. The text now sits between the gallery and the video.
     */
    private void placeVideoAfterLastPlainTextIfItComesAfterGallery(RSSArticle article) {
        for (RSSArticleTranslation translation : article.getTranslations()) {
            RSSArticleContent content = translation.getContent();

            int maxTextIndex = -1;

            if (content.getTextParts() != null && content.getTextParts().size() > 0) {
                int textPartsCount = content.getTextParts().size();
                maxTextIndex = content.getTextParts().get(textPartsCount - 1).getIndex();
            }

            int galleryIndex = -1;
            if (content.getGalleryParts() != null && content.getGalleryParts().size() > 0) {
                int galleryPartsCount = content.getGalleryParts().size();
                galleryIndex = content.getGalleryParts().get(galleryPartsCount - 1).getIndex();
            }

            int videoIndex = -1;
            if (content.getVideoParts() != null && content.getVideoParts().size() > 0) {
                int videoPartsCount = content.getVideoParts().size();
                videoIndex = content.getVideoParts().get(videoPartsCount - 1).getIndex();
            }

            if (galleryIndex != -1 && videoIndex != -1
                    && maxTextIndex != -1
                    && Math.abs(videoIndex - galleryIndex) == 1
                    && galleryIndex < maxTextIndex
                    && videoIndex < maxTextIndex) {
                changePartIndex(maxTextIndex, videoIndex, content);
            }
        }
    }

    /**
     * Tries each key pair in AppConstants.MI24_KEYS in order and stops at the first one that
     * yields a thumbnail. Any failure is printed and the next pair is tried, including a network
     * error or a missing element that makes the DOM walk throw. If every pair fails, the video's
     * image is left unchanged.
     */
    private void getMi24VideoThumbnail(RSSArticleVideo video) {
        for (AppConstants.KeyPair keys : AppConstants.MI24_KEYS) {
            try {
                Map<String, String> data = new HashMap<>();
                data.put("api_key", keys.apiKey);
                data.put("developer_key", keys.devKey);
                data.put("videoid", video.getId());
                UrlEncodedContent content = new UrlEncodedContent(data);

                HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(MI24_THUMBNAIL_REQUEST_URL), content);

                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = factory.newDocumentBuilder();

                InputSource inputSource = new InputSource(request.execute().getContent());
                Document document = db.parse(inputSource);
                // Takes the first match at each level: response, then soap_datatype_video, then
                // thumbnail_url_mq. The first child text of that last element is the URL.
                NodeList nodeList = document.getElementsByTagName("response");
                Element response = (Element) nodeList.item(0);
                NodeList videoObjects = response.getElementsByTagName("soap_datatype_video");
                Element videoObject = (Element) videoObjects.item(0);
                NodeList thumbnails = videoObject.getElementsByTagName("thumbnail_url_mq");
                Element thumbnail = (Element) thumbnails.item(0);

                video.setImage(thumbnail.getFirstChild().getNodeValue());
                // Reached only after setImage succeeds, so later key pairs are not used.
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves the part at position from to position to and shifts every part in between by one,
     * across all six part lists, so the set of positions is unchanged. Moving back (to < from)
     * shifts parts in [to, from) up by one; moving forward shifts parts in (from, to] down by one.
     * Example from=4, to=1: parts at 1, 2, 3 become 2, 3, 4. Example from=1, to=3: parts at 2, 3
     * become 1, 2. With from == to nothing changes. Each list is read without a null check.
     */
    private void changePartIndex(int from, int to, RSSArticleContent content) {
        for (int j = 0; j < content.getSubheaderParts().size(); j++) {
            SubheaderContentPart part = content.getSubheaderParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
        for (int j = 0; j < content.getTextParts().size(); j++) {
            TextContentPart part = content.getTextParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
        for (int j = 0; j < content.getGalleryParts().size(); j++) {
            GalleryContentPart part = content.getGalleryParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
        for (int j = 0; j < content.getTabsParts().size(); j++) {
            TabsContentPart part = content.getTabsParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
        for (int j = 0; j < content.getVideoParts().size(); j++) {
            VideoContentPart part = content.getVideoParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
        for (int j = 0; j < content.getTeaserParts().size(); j++) {
            TeaserContentPart part = content.getTeaserParts().get(j);
            if (part.getIndex() == from) {
                part.setIndex(to);
            } else {
                if (part.getIndex() >= to && part.getIndex() < from)
                    part.setIndex(part.getIndex() + 1);
                else if (part.getIndex() >= from && part.getIndex() <= to)
                    part.setIndex(part.getIndex() - 1);
            }
        }
    }
}
