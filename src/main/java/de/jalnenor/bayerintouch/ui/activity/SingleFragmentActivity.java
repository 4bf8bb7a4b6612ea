/*
 * The two static launchers each fill their own extras. onCreate tells them apart only by whether
 * EXTRA_URL is present and builds the matching fragment, adding it to drawer_content once, on a
 * fresh start.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.ui.fragment.FactsFragment;
import de.jalnenor.bayerintouch.ui.fragment.WebFragment;

import java.util.ArrayList;

/**
 * Shows one fragment, the web screen or the facts screen, inside the drawer layout. Home finishes.
 */
public class SingleFragmentActivity extends BaseDrawerActivity {

    /**
     * The keys are private, so callers go through displayWeb and displayFacts instead of filling
     * the intent themselves.
     */
    private static final String EXTRA_URL = "EXTRA_URL";
    private static final String EXTRA_LANGUAGE = "EXTRA_LANGUAGE";
    private static final String EXTRA_LANGUAGES = "EXTRA_LANGUAGES";

    public static void displayWeb(Context context, String url) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    public static void displayFacts(Context context, String language, ArrayList<String> languages) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra(EXTRA_LANGUAGE, language);
        intent.putStringArrayListExtra(EXTRA_LANGUAGES, languages);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment;
            // Any intent without EXTRA_URL is treated as a facts request. If the facts extras are
            // missing too, getStringExtra and getStringArrayListExtra hand FactsFragment nulls.
            if (getIntent().hasExtra(EXTRA_URL)) {
                fragment = WebFragment.getInstance(getIntent().getStringExtra(EXTRA_URL));
            } else {
                fragment = FactsFragment.getInstance(getIntent().getStringExtra(EXTRA_LANGUAGE), getIntent().getStringArrayListExtra(EXTRA_LANGUAGES));
            }
            // This runs only when savedInstanceState is null, so recreation does not add a second
            // copy on top of the restored fragment.
            getSupportFragmentManager().beginTransaction().add(R.id.drawer_content, fragment).commit();
        }
    }

    @Override
    protected boolean isNeedToShowDrawerToggle() {
        // There is no drawer toggle on this detail screen, unlike MainActivity.
        return false;
    }
}
