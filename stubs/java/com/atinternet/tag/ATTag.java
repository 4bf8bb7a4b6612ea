// Stand-in for the AT Internet analytics tag library (com.atinternet.tag.ATTag), which no
// registry serves: it keeps the settings given to init and writes every hit to the log instead
// of sending it to the analytics service.
package com.atinternet.tag;

import android.content.Context;
import android.util.Log;

/**
 * The tagger set up once by {@link #init}; {@link ATParams#xt_sendTag()} hands its hits here.
 */
public class ATTag {

    private static final String TAG = "ATTag";

    public enum OfflineMode {
        OfflineModeRequired
    }

    public enum IdentifierType {
        ANDROID_ID
    }

    private static ATTag sInstance;

    private final String mLogId;
    private final String mSiteId;
    private final String mSubdomain;
    private boolean mModeHttps;

    private ATTag(String logId, String siteId, String subdomain) {
        mLogId = logId;
        mSiteId = siteId;
        mSubdomain = subdomain;
    }

    public static ATTag init(Context context, String logId, String siteId, String subdomain,
                             OfflineMode offlineMode, IdentifierType identifierType) {
        sInstance = new ATTag(logId, siteId, subdomain);
        return sInstance;
    }

    public ATTag setModeHttps(boolean modeHttps) {
        mModeHttps = modeHttps;
        return this;
    }

    static void send(ATParams params) {
        Log.i(TAG, "hit " + (sInstance.mModeHttps ? "https" : "http") + " log=" + sInstance.mLogId
                + " site=" + sInstance.mSiteId + " subdomain=" + sInstance.mSubdomain + " " + params);
    }
}
