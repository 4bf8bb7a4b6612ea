/*
 * Checks the way into the app: sign-in with a wrong and then a right password, the stored token
 * that skips the form after a restart, the drawer and the bottom bar keeping the current place in
 * step, and the end of the session when the feed rejects a stored token. Preferences are read each
 * time through a new AppPreferences built on the test application.
 */
package de.jalnenor.bayerintouch.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;
import android.widget.ListView;

import de.jalnenor.bayerintouch.AppPreferences;
import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.ui.activity.LoginActivity;
import de.jalnenor.bayerintouch.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost mHost = new AppHost();

    /**
     * Fills the login form and taps its button; step() settles afterwards, so the login request
     * has been answered by the time this returns.
     */
    private void signIn(String password) {
        mHost.step("type:login_email=anna.berger@example.com");
        mHost.step("type:login_password=" + password);
        mHost.step("tap:login_button");
    }

    private AppPreferences preferences() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private boolean checked(String id) {
        return ((Checkable) mHost.find(id)).isChecked();
    }

    @Test
    public void signInShowsServerErrorThenOpensNewsAndTokenSkipsTheForm() {
        mHost.start();
        signIn("wrong");
        assertTrue(mHost.waitForText("The e-mail address or the password is wrong."));
        assertTrue(mHost.current() instanceof LoginActivity);
        // A failed sign-in leaves no token stored.
        assertEquals("", preferences().getToken());

        signIn("Spring2024!");
        assertTrue(mHost.waitForText("Research campus opens its doors"));
        assertTrue(mHost.current() instanceof MainActivity);
        assertTrue(checked("bottom_navigation_news"));
        assertTrue(preferences().getToken().length() > 0);

        // restart ends every activity and launches the app again, and the stored token leads
        // straight to MainActivity.
        mHost.step("restart");
        assertTrue(mHost.current() instanceof MainActivity);
    }

    @Test
    public void drawerAndBottomBarSwitchPlacesAndCheckTheCurrentOne() {
        mHost.start();
        signIn("Spring2024!");
        assertTrue(mHost.waitForText("Research campus opens its doors"));

        mHost.step("drawer");
        // The drawer's list marks News, at position 0, as the current place.
        assertEquals(0, ((ListView) mHost.find("drawer_side_navigation")).getCheckedItemPosition());
        mHost.step("tap:Indialogue");
        assertTrue(mHost.waitForText("How do you keep fit at work?"));
        assertTrue(checked("bottom_navigation_indialogue"));

        mHost.step("tap:bottom_navigation_spotlights");
        assertTrue(mHost.waitForText("The plant doctor"));
        assertTrue(checked("bottom_navigation_spotlights"));

        mHost.step("menu:home");
        // Position 2 is the drawer row for Spotlights, chosen just before from the bottom bar, so
        // the drawer follows a choice made in either navigation.
        assertEquals(2, ((ListView) mHost.find("drawer_side_navigation")).getCheckedItemPosition());
        mHost.step("tap:Info");
        assertTrue(mHost.waitForText("Privacy notice"));
        assertTrue(checked("bottom_navigation_info"));
        assertTrue(mHost.current() instanceof MainActivity);
    }

    @Test
    public void feedErrorForUnknownTokenEndsTheSession() {
        // The token is stored before the host starts the app, so the app begins with a token the
        // server does not know.
        preferences().setToken("unknown-token");
        mHost.start();
        assertTrue(mHost.waitForText("Sign in"));
        assertTrue(mHost.current() instanceof LoginActivity);
        // Toasts appear in the screen text only when it reports events, which the no-argument
        // screen() does.
        assertTrue(mHost.screen().contains("toast: You are not signed in. Please sign in again."));
        assertEquals("", preferences().getToken());
    }
}
