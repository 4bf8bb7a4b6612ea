/*
 * createFragment turns a place into a new fragment, and showDestination marks the same place as
 * checked in the navigation before putting that fragment into main_container. onCreate does this
 * only on a fresh start. On recreation it just marks the place again, because the container's
 * fragment is restored without it.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.NavigationItem.DESTINATION;
import de.jalnenor.bayerintouch.ui.fragment.FavoritesFragment;
import de.jalnenor.bayerintouch.ui.fragment.IndialogueFragment;
import de.jalnenor.bayerintouch.ui.fragment.InfoFragment;
import de.jalnenor.bayerintouch.ui.fragment.NewsFragment;
import de.jalnenor.bayerintouch.ui.fragment.SpotlightsFragment;

/**
 * Shows the fragment of the place in EXTRA_DESTINATION, or of the current place without one.
 */
public class MainActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After recreation the fragment manager has restored the shown fragment already.
        if (savedInstanceState == null) {
            showDestination(getDestination());
        } else {
            setNavigationItemChecked(getDestination());
        }
    }

    @Override
    protected boolean isNeedToShowDrawerToggle() {
        // This is the top-level screen, so it answers true, while SingleFragmentActivity answers
        // false.
        return true;
    }

    private DESTINATION getDestination() {
        DESTINATION destination = (DESTINATION) getIntent().getSerializableExtra(EXTRA_DESTINATION);
        // The extra wins. For example, an intent carrying SPOTLIGHTS shows SpotlightsFragment
        // whatever getCurrentPlace returns.
        return destination != null ? destination : getCurrentPlace();
    }

    private void showDestination(DESTINATION destination) {
        setNavigationItemChecked(destination);
        // replace rather than add, so a fragment already in main_container is removed, not stacked
        // under the new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, createFragment(destination)).commit();
    }

    private Fragment createFragment(DESTINATION destination) {
        switch (destination) {
            case INDIALOGUE:
                return new IndialogueFragment();
            case SPOTLIGHTS:
                return new SpotlightsFragment();
            case FAVORITES:
                return new FavoritesFragment();
            case INFO:
                return new InfoFragment();
            // NEWS, and any place not listed above, lands here and gets NewsFragment.
            default:
                return new NewsFragment();
        }
    }
}
