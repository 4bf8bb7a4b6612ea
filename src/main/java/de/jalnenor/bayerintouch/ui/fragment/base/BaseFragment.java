package de.jalnenor.bayerintouch.ui.fragment.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import de.jalnenor.bayerintouch.AppPreferences;

/**
 * The BaseFragment class encapsulates the initialization code for all fragments in the application.
 */
public class BaseFragment extends Fragment {

    /**
     * Stays null until onActivityCreated() runs, so getPreferences() returns null when called from
     * onCreate() or onCreateView().
     */
    private AppPreferences mPreferences;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A new instance is built every time the activity is created, including after recreation.
        mPreferences = new AppPreferences(getActivity());
    }

    protected AppPreferences getPreferences() {
        return mPreferences;
    }
}
