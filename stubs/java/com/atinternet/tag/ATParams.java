// Stand-in for the AT Internet analytics tag library's hit parameters (com.atinternet.tag.ATParams),
// which no registry serves: it collects the values of one hit and passes them to ATTag.
package com.atinternet.tag;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * The values of one hit. Setting a value again replaces it, so one object can be sent repeatedly.
 */
public class ATParams implements Serializable {

    public enum mediaType {
        mediaTypeVideo, mediaTypeAnimation
    }

    public enum mediaAction {
        Play, Pause, Stop
    }

    public enum mediaQuality {
        quality44khz
    }

    public enum mediaStream {
        mediaStream500kpbs
    }

    public enum mediaSource {
        sourceExt
    }

    public enum mediaExtension {
        mp4
    }

    private final LinkedHashMap<String, String> mValues = new LinkedHashMap<String, String>();

    public void setPage(String page) {
        mValues.put("page", page);
    }

    public void setPageID(String pageId, String chapter, String date) {
        mValues.put("pageId", pageId);
        mValues.put("chapter", chapter);
        mValues.put("date", date);
    }

    /**
     * Describes a rich media event (a video or an animation being played or stopped).
     */
    public void xt_rm(mediaType type, String level2, String player, String content, mediaAction action,
                      String refresh, String duration, mediaQuality quality, mediaStream stream,
                      mediaSource source, boolean live, String size, mediaExtension extension) {
        mValues.put("type", type.name());
        mValues.put("level2", level2);
        mValues.put("player", player);
        mValues.put("content", content);
        mValues.put("action", action.name());
        mValues.put("refresh", refresh);
        mValues.put("duration", duration);
        mValues.put("quality", quality.name());
        mValues.put("stream", stream.name());
        mValues.put("source", source.name());
        mValues.put("live", String.valueOf(live));
        mValues.put("size", size);
        mValues.put("extension", extension.name());
    }

    public void xt_sendTag() {
        ATTag.send(this);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
