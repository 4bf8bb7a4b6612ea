/*
 * Fills a NavigationItemAdapter with one NavigationItem per entry of DESTINATIONS and shows it in
 * the drawer list. setItemChecked finds a place's row by scanning the adapter. A row click hands
 * that row's place to the host through OnDrawerNavigationListener. DESTINATIONS is visible to the
 * package because BottomNavigationFragment indexes it in step with its button ids, so reordering
 * it reorders both the drawer and the bottom bar.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.adapter.NavigationItemAdapter;
import de.jalnenor.bayerintouch.data.NavigationItem;
import de.jalnenor.bayerintouch.data.NavigationItem.DESTINATION;
import de.jalnenor.bayerintouch.ui.activity.BaseDrawerActivity;

/**
 * Side drawer listing the places; the current one is the list's single checked row.
 */
public class DrawerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnDrawerNavigationListener {
        void onDrawerNavigationItemSelected(DESTINATION destination);
    }

    /** The places, in the order the drawer and the bottom bar show them. */
    static final DESTINATION[] DESTINATIONS = {DESTINATION.NEWS, DESTINATION.INDIALOGUE,
            DESTINATION.SPOTLIGHTS, DESTINATION.FAVORITES, DESTINATION.INFO};

    private OnDrawerNavigationListener mListener;
    private ListView mListView;
    private NavigationItemAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or this cast throws ClassCastException.
        mListener = (OnDrawerNavigationListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_drawer, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built again for every new view, and its rows follow the order of
        // DESTINATIONS.
        mAdapter = new NavigationItemAdapter(getActivity());
        for (DESTINATION destination : DESTINATIONS) {
            mAdapter.add(new NavigationItem(destination));
        }

        // The layout sets single choice, which NavigationItemAdapter needs to read the checked row.
        mListView = (ListView) view.findViewById(R.id.drawer_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // The current place is marked on first show. For example, FAVORITES is at index 3 and
        // checks row 3.
        setItemChecked(BaseDrawerActivity.getCurrentPlace());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The reference is dropped on detach so the fragment does not hold on to the old activity.
        mListener = null;
    }

    public void setItemChecked(DESTINATION destination) {
        // Every row is scanned, and a place with no row checks nothing. mAdapter only exists after
        // onViewCreated, so this must not be called before then.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).getDestination() == destination) {
                mListView.setItemChecked(i, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position maps back to its place. The host decides what happens, including
        // when the row is already checked.
        mListener.onDrawerNavigationItemSelected(mAdapter.getItem(position).getDestination());
    }
}
