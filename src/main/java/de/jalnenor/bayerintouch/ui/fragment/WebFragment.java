/*
 * Builds the fragment from a URL kept in its arguments, passes that URL to Tracker.trackWebLink on
 * first creation, and loads it into the fragment_web layout's WebView with JavaScript on.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.ui.fragment.base.BaseFragment;
import de.jalnenor.bayerintouch.util.Tracker;

/**
 * Loads one URL in a WebView; links on the page open in the same view.
 */
public class WebFragment extends BaseFragment {

    private static final String ARG_URL = "ARG_URL";

    private WebView mWebView;

    /**
     * The URL goes into the arguments bundle rather than a field, so it survives the fragment
     * being recreated; onCreate and onViewCreated read it back under ARG_URL.
     */
    public static WebFragment getInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state exists only when the fragment is recreated, so the link is tracked once
        // per opening, not again after recreation.
        if (savedInstanceState == null) {
            Tracker.trackWebLink(getArguments().getString(ARG_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWebView = (WebView) view.findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Without a client the WebView hands every followed link to an outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Each new view loads the URL from the arguments again.
        mWebView.loadUrl(getArguments().getString(ARG_URL));
    }
}
