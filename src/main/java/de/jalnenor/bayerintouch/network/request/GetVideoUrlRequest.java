/*
 * Looks up the streaming URL of a video by its id. For each key pair in AppConstants.MI24_KEYS, it
 * posts a form to the video source list service and returns the URL of the first source in the XML
 * reply whose type is hls. It throws when no key pair produced a URL.
 */
package de.jalnenor.bayerintouch.network.request;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.UrlEncodedContent;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import de.jalnenor.bayerintouch.AppConstants;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class GetVideoUrlRequest extends GoogleHttpClientSpiceRequest<String> {

    private static final String REQUEST_URL = "https://api.edge-cdn.net/rest/latest/get_video_source_list.xml";

    private String mMi24Id;

    public GetVideoUrlRequest(String mi24Id) {
        super(String.class);

        mMi24Id = mi24Id;
    }

    @Override
    public String loadDataFromNetwork() throws Exception {
        String result = null;

        for (AppConstants.KeyPair keyPair : AppConstants.MI24_KEYS) {
            try {
                // An exception moves on to the next key pair. A normal return ends the loop even
                // when it is null (sources exist but none is hls), so no further pairs are tried
                // in that case.
                result = getVideoUrl(keyPair.apiKey, keyPair.devKey, mMi24Id);
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null here means every pair threw, or the first pair that did not throw found no hls
        // source.
        if (result == null) {
            throw new Exception("No network data exception");
        }

        return result;
    }

    private String getVideoUrl(String apiKey, String devKey, String videoId) throws Exception {
        String result = null;

        Map<String, String> data = new HashMap<>();
        data.put("api_key", apiKey);
        data.put("developer_key", devKey);
        data.put("videoid", videoId);
        UrlEncodedContent content = new UrlEncodedContent(data);

        HttpRequest request = getHttpRequestFactory().buildPostRequest(new GenericUrl(REQUEST_URL), content);

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder db = factory.newDocumentBuilder();

        InputSource inputSource = new InputSource(request.execute().getContent());
        Document document = db.parse(inputSource);
        NodeList nodeList = document.getElementsByTagName("response");
        Element response = (Element) nodeList.item(0);
        NodeList videos = response.getElementsByTagName("soap_datatype_video_source");

        // An empty source list throws, and the caller treats that as a reason to try the next key
        // pair.
        if (videos.getLength() == 0) {
            throw new Exception("No video url exception");
        }

        for (int i = 0; i < videos.getLength(); i++) {
            Element video = (Element) videos.item(i);
            NodeList types = video.getElementsByTagName("type");
            Element type = (Element) types.item(0);

            // Compares the first child text of the first type element. A source without one throws
            // NullPointerException, which the caller's retry also handles.
            if (type.getFirstChild().getNodeValue().equals("hls")) {

                NodeList urls = video.getElementsByTagName("url");
                Element url = (Element) urls.item(0);
                result = url.getFirstChild().getNodeValue();

                break;
            }
        }

        return result;
    }
}
