/*
 * Decides on launch whether sign-in is needed and runs the credential round trip. The click
 * handler builds a LoginRequest from the two text fields and runs it through a SpiceManager, which
 * onStart starts and onStop tells to stop. The answer comes back in the listener, so requests only
 * report back while the screen is started. Both exits, the early one in onCreate and the
 * successful answer, go through openMain.
 */
package de.jalnenor.bayerintouch.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalnenor.intouchPrivate.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.jalnenor.bayerintouch.data.LoginData;
import de.jalnenor.bayerintouch.network.request.LoginRequest;
import de.jalnenor.bayerintouch.service.UncachedGoogleHttpClientSpiceService;

/**
 * Sign-in screen and launcher. A stored token skips it; a valid answer stores the token and opens
 * MainActivity, an invalid one shows the server's error.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This manager uses the uncached service, so every sign-in attempt reaches the server.
     */
    private SpiceManager mSpiceManager = new SpiceManager(UncachedGoogleHttpClientSpiceService.class);

    private EditText mEmailView;
    private EditText mPasswordView;
    private TextView mErrorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-empty token counts as signed in. The return skips setContentView, so on this path
        // the view fields stay null.
        if (getPreferences().getToken().length() > 0) {
            openMain();
            return;
        }

        setContentView(R.layout.activity_login);
        mEmailView = (EditText) findViewById(R.id.login_email);
        mPasswordView = (EditText) findViewById(R.id.login_password);
        mErrorView = (TextView) findViewById(R.id.login_error);
        findViewById(R.id.login_button).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mSpiceManager.start(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSpiceManager.shouldStop();
    }

    @Override
    public void onClick(View v) {
        // Clears the last error before each attempt. Both fields are sent exactly as typed, even
        // when empty.
        mErrorView.setVisibility(View.GONE);
        LoginRequest request = new LoginRequest(mEmailView.getText().toString(), mPasswordView.getText().toString());
        mSpiceManager.execute(request, mLoginRequestListener);
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish drops this screen from the back stack, so Back from MainActivity does not come
        // back to it.
        finish();
    }

    private void showError(CharSequence message) {
        mErrorView.setText(message);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private RequestListener<LoginData> mLoginRequestListener = new RequestListener<LoginData>() {
        @Override
        public void onRequestSuccess(LoginData loginData) {
            if (loginData.isValid()) {
                // Storing the token before forwarding makes the next launch take the early exit in
                // onCreate.
                getPreferences().setToken(loginData.getToken());
                openMain();
            } else {
                showError(loginData.getError());
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            spiceException.printStackTrace();
            // A failed request has no server text, so a generic message from the resources is
            // shown instead.
            showError(getString(R.string.loading_message_error));
        }
    };
}
