/*
 * Fetches one RSS feed over HTTP and parses it into an RSSFeed. The address comes from one of the
 * URL templates below, filled with the encoded token and, for a template with a second
 * placeholder, one extra argument.
 */
package de.jalnenor.bayerintouch.network.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import de.jalnenor.bayerintouch.data.RSSFeed;
import de.jalnenor.bayerintouch.parser.RSSFeedParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang3.ArrayUtils;

public class FeedRequest extends GoogleHttpClientSpiceRequest<RSSFeed> {

    public static final String NEWS_REQUEST_URL = "https://feeds.app.example/News-Overview.aspx?token=%s";
    public static final String SPOTLIGHTS_REQUEST_URL = "https://feeds.app.example/Spotlight-Overview.aspx?token=%s";
    public static final String INDIALOGUE_REQUEST_URL = "https://feeds.app.example/INDIALOGUE-Overview.aspx?token=%s";
    public static final String FACTS_REQUEST_URL = "https://feeds.app.example/Lets-talk-Facts-overview.aspx?token=%s&lang=%s";
    public static final String INFO_REQUEST_URL = "https://feeds.app.example/Imprint.aspx?token=%s";

    private String mRequestUrl = "";

    /**
     * Only args[0] is used. FACTS_REQUEST_URL has two placeholders and needs an argument, or
     * String.format throws MissingFormatArgumentException. Templates with one placeholder ignore
     * any extra argument.
     */
    public FeedRequest(String requestUrl, String token, String... args) {
        super(RSSFeed.class);

        try {
            if (ArrayUtils.isEmpty(args)) {
                mRequestUrl = String.format(requestUrl, URLEncoder.encode(token, "UTF-8"));
            } else {
                mRequestUrl = String.format(requestUrl, URLEncoder.encode(token, "UTF-8"), args[0]);
            }

        }  catch (UnsupportedEncodingException e) {
            // If encoding fails, mRequestUrl stays the empty string.
            e.printStackTrace();
        }
    }

    /**
     * Keyed on the full URL, so the same feed with a different token or language gets a different
     * key.
     */
    public Object getCacheKey() {
        return mRequestUrl.hashCode();
    }

    @Override
    public RSSFeed loadDataFromNetwork() throws Exception {
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(mRequestUrl));

        return new RSSFeedParser().parse(request.execute().getContent());
    }
}
