package de.jalnenor.bayerintouch.ui.fragment;

import android.content.Intent;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;

import de.jalnenor.bayerintouch.data.ErrorData;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;
import de.jalnenor.bayerintouch.ui.activity.LoginActivity;
import de.jalnenor.bayerintouch.ui.fragment.base.BaseFragment;

/**
 * Base of the fragments that load feeds and articles. Its SpiceManager runs between onStart and
 * onStop; an error answer ends the session.
 */
public class BaseFeedFragment extends BaseFragment {

    private SpiceManager mSpiceManager = new SpiceManager(UncachedGoogleHttpClientSpiceService.class);

    @Override
    public void onStart() {
        super.onStart();
        mSpiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        mSpiceManager.shouldStop();
    }

    protected SpiceManager getSpiceManager() {
        return mSpiceManager;
    }

    /**
     * Shows the server's message, drops the token and replaces the task with the sign-in screen.
     */
    protected void handleFeedRequestError(ErrorData errorData) {
        Toast.makeText(getActivity(), errorData.getError(), Toast.LENGTH_LONG).show();
        getPreferences().setToken("");

        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }
}
