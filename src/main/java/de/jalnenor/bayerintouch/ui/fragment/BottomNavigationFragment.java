/*
 * A button's position in BUTTON_IDS is also its place's position in DrawerFragment.DESTINATIONS.
 * setItemChecked (place to button) and onClick (clicked id to place) both rely on that shared
 * index, so the two arrays must change together. The host activity must implement
 * OnBottomNavigationListener, and the reference to it is held only between attach and detach.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.data.NavigationItem.DESTINATION;
import de.jalnenor.bayerintouch.ui.activity.BaseDrawerActivity;

/**
 * Bottom bar with one radio button per place; the current place is the checked button.
 */
public class BottomNavigationFragment extends Fragment implements View.OnClickListener {

    /**
     * The host activity implements this and receives the place of the clicked button.
     */
    public interface OnBottomNavigationListener {
        void onBottomNavigationItemSelected(DESTINATION destination);
    }

    // One button for each of DrawerFragment.DESTINATIONS, in the same order.
    private static final int[] BUTTON_IDS = {R.id.bottom_navigation_news, R.id.bottom_navigation_indialogue,
            R.id.bottom_navigation_spotlights, R.id.bottom_navigation_favorites, R.id.bottom_navigation_info};

    private OnBottomNavigationListener mListener;
    /**
     * The entries stay null until onViewCreated, so setItemChecked needs the view to exist first.
     */
    private RadioButton[] mButtons = new RadioButton[BUTTON_IDS.length];

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement the interface, this cast throws ClassCastException.
        mListener = (OnBottomNavigationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_navigation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clicks, not check changes, report a selection, so checking a button from code never
        // navigates.
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            mButtons[i] = (RadioButton) view.findViewById(BUTTON_IDS[i]);
            mButtons[i].setOnClickListener(this);
        }
        // The current place starts out checked. For example, INFO has index 4 in DESTINATIONS, so
        // bottom_navigation_info gets checked.
        setItemChecked(BaseDrawerActivity.getCurrentPlace());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void setItemChecked(DESTINATION destination) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (DrawerFragment.DESTINATIONS[i] == destination) {
                // A place that is not in DESTINATIONS matches no index and leaves every button
                // unchanged.
                mButtons[i].setChecked(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            if (BUTTON_IDS[i] == v.getId()) {
                // A click on the place that is already current is reported too. Ignoring it is up
                // to the listener.
                mListener.onBottomNavigationItemSelected(DrawerFragment.DESTINATIONS[i]);
            }
        }
    }
}
