/*
 * Base for the app's activities: it creates the shared AppPreferences and puts a custom view in
 * the action bar. While an activity is started (between onStart and onStop) it listens for local
 * broadcasts sent through handleUrl. Each URL is sent one of two ways: hosts ending in one of the
 * listed suffixes open a URLNavigationFragment dialog, and any other URL goes to
 * SingleFragmentActivity.displayWeb.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.AppPreferences;
import de.jalnenor.bayerintouch.ui.fragment.URLNavigationFragment;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Base activity
 */
public class BaseActivity extends ActionBarActivity {

    private static final String ACTION_DISPLAY_URL = "de.jalnenor.bayerintouch.DISPLAY_URL";
    private static final String EXTRA_URL = "EXTRA_URL";

    private AppPreferences mPreferences;

    /**
     * Any component can call this; only activities that are started at that moment receive the
     * URL, since the receiver is registered in onStart and removed in onStop.
     */
    public static void handleUrl(Context context, String url) {
        Intent intent = new Intent(ACTION_DISPLAY_URL);
        intent.putExtra(EXTRA_URL, url);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences exist only after onCreate, so getPreferences returns null before it.
        mPreferences = new AppPreferences(this);

        // An activity without an action bar skips the custom view setup instead of failing.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setIcon(android.R.color.transparent);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(R.layout.view_actionbar);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocalBroadcastManager.getInstance(this).registerReceiver(mDisplayUrlReceiver, getIntentFilter());
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDisplayUrlReceiver);
    }

    protected AppPreferences getPreferences() {
        return mPreferences;
    }

    private IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DISPLAY_URL);
        return filter;
    }

    private BroadcastReceiver mDisplayUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra(EXTRA_URL);
            try {
                URI uri = new URI(url);
                // URIs with no host, such as relative paths, give a null host and take the web
                // display branch.
                String host = uri.getHost();
                // The leading dot means subdomains only: "news.intranet-one.example" opens the
                // dialog, but the bare "intranet-one.example" falls through to the web display.
                if (host != null && (host.endsWith(".intranet-one.example") || host.endsWith(".intranet-two.example") || host.endsWith(".intranet-three.example") ||  host.endsWith(".intranet-four.example"))) {
                    URLNavigationFragment fragment = URLNavigationFragment.getInstance(url);
                    fragment.show(getSupportFragmentManager(), URLNavigationFragment.TAG);
                } else {
                    SingleFragmentActivity.displayWeb(BaseActivity.this, url);
                }
            } catch (URISyntaxException e) {
                // A URL that cannot be parsed is logged and otherwise dropped, with nothing
                // opened.
                e.printStackTrace();
            }
        }
    };
}
