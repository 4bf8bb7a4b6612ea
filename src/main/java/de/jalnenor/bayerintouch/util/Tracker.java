/*
 * Sends analytics tags through the AT Internet tagging library. Every tracking method does nothing
 * unless init was called with isRelease set to true, and that call also starts the library in
 * HTTPS mode. Screen, web-link and article views are sent as page tags built on fresh params.
 * Video and gallery events are recorded as rich-media tags on a params object the caller supplies.
 */
package de.jalnenor.bayerintouch.util;

import android.app.Application;
import android.util.Log;

import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import de.jalnenor.bayerintouch.data.RSSArticleVideo;

import java.util.Date;

/**
 * A class that handles all tracking (analytics) of the application
 */
public class Tracker {

    /**
     * This flag is static and only init sets it, so it starts as false and all tracking stays off
     * until init runs.
     */
    private static boolean IS_RELEASE = false;

    public static void init(Application application, boolean isRelease) {
        IS_RELEASE = isRelease;
        if(IS_RELEASE) {
            ATTag.init(application, "YOUR_LOG_ID", "YOUR_SITE_ID", "", ATTag.OfflineMode.OfflineModeRequired, ATTag.IdentifierType.ANDROID_ID).setModeHttps(true);
        }
    }

    public static ATParams getBaseParams() {
        return new ATParams();
    }

    public static void trackScreenChange(String currentScreenName) {
        if (IS_RELEASE) {
            ATParams params = getBaseParams();
            params.setPage(currentScreenName);
            params.xt_sendTag();
        }
    }

    public static void trackWebLink(String linkUrl) {
        if (IS_RELEASE) {
            ATParams params = getBaseParams();
            params.setPage("Web");
            params.setPageID(linkUrl, "", new Date().toString());
            params.xt_sendTag();
        }
    }

    public static void trackArticle(String articleName) {
        if (IS_RELEASE) {
            ATParams atParams = getBaseParams();
            atParams.setPage("Article");
            atParams.setPageID(articleName, "", new Date().toString());
            atParams.xt_sendTag();
        }
    }

    public static void trackVideoAction(ATParams params, ATParams.mediaAction mediaAction, RSSArticleVideo video, String code) {
        // The debug log line is written even when tracking is disabled.
        Log.d("1", "trackVideoAction " + mediaAction.name());
        if (IS_RELEASE) {
            // The duration argument is the value from getDurationSeconds().
            params.xt_rm(ATParams.mediaType.mediaTypeVideo, "","", "Video/" + code, mediaAction, "5", getDurationSeconds(video.getDuration()), ATParams.mediaQuality.quality44khz, ATParams.mediaStream.mediaStream500kpbs, ATParams.mediaSource.sourceExt, false, "", ATParams.mediaExtension.mp4);
            params.xt_sendTag();
        }
    }

    /**
     * Gallery open and close send the same label, "Gallery/" followed by the image count and the
     * code. The two events differ only in the Play versus Stop action.
     */
    public static void trackGalleryOpen(ATParams params, int numImages, String code) {
        if (IS_RELEASE) {
            params.xt_rm(ATParams.mediaType.mediaTypeAnimation, "","", "Gallery/" + numImages + "/" + code, ATParams.mediaAction.Play, "5", String.valueOf(numImages), ATParams.mediaQuality.quality44khz, ATParams.mediaStream.mediaStream500kpbs, ATParams.mediaSource.sourceExt, false, "", ATParams.mediaExtension.mp4);
            params.xt_sendTag();
        }
    }

    public static void trackGalleryClose(ATParams params, int numImages, String code) {
        if (IS_RELEASE) {
            params.xt_rm(ATParams.mediaType.mediaTypeAnimation, "","", "Gallery/" + numImages + "/" + code, ATParams.mediaAction.Stop, "5", String.valueOf(numImages), ATParams.mediaQuality.quality44khz, ATParams.mediaStream.mediaStream500kpbs, ATParams.mediaSource.sourceExt, false, "", ATParams.mediaExtension.mp4);
            params.xt_sendTag();
        }
    }

    /**
     * Converts a colon-separated duration into total seconds by weighting each field with a power
     * of 60 counted from the right. For example, "1:02:03" gives 1*3600 + 2*60 + 3 = 3723, and
     * "4:05" gives 245. A null or non-numeric input is caught, and the method then returns "0".
     */
    private static String getDurationSeconds(String duration)
    {
        int durationSeconds = 0;
        try
        {
            String[] durArray =	duration.split(":");
            int sum = 0;
            for(int i = 0; i < durArray.length; i++)
            {
                sum += Integer.parseInt(durArray[i]) * (int) Math.pow(60, durArray.length - 1 - i);
            }
            durationSeconds = sum;
        }

        catch(Exception e)
        {
            e.printStackTrace();
        }

        return String.valueOf(durationSeconds);
    }

}
