/*
 * Shows a yes-or-no dialog for a URL kept in the fragment's arguments. The positive button opens
 * the URL in the app's web screen through SingleFragmentActivity.displayWeb, and the negative one
 * only closes the dialog. Create it with getInstance, because onCreateDialog reads the URL from
 * the arguments alone.
 */
package de.jalnenor.bayerintouch.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.ui.activity.SingleFragmentActivity;

/**
 * Asks before an intranet link opens, since the intranet is reachable only from the company
 * network.
 */
public class URLNavigationFragment extends DialogFragment {

    public static final String TAG = "URLNavigationFragment";

    private static final String ARG_URL = "ARG_URL";

    /**
     * Keeps the URL in the arguments bundle rather than in a field, so the framework restores it
     * when it recreates the dialog.
     */
    public static URLNavigationFragment getInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_URL, url);
        URLNavigationFragment fragment = new URLNavigationFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String url = getArguments().getString(ARG_URL);
        return new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.url_navigation_message, url))
                .setPositiveButton(R.string.url_navigation_open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getActivity is read at click time, so the web screen starts from
                        // whichever activity the dialog is attached to at that moment.
                        SingleFragmentActivity.displayWeb(getActivity(), url);
                    }
                })
                // A null listener only dismisses the dialog.
                .setNegativeButton(R.string.url_navigation_cancel, null)
                .create();
    }
}
