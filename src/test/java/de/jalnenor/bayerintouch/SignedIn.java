package de.jalnenor.bayerintouch;

import static org.junit.Assert.assertTrue;

import de.jalnenor.bayerintouch.host.AppHost;

/**
 * Starts the app and signs in through the sign-in screen with a user of the stand-in server, so a
 * test begins on the News screen.
 */
public final class SignedIn {

    public static AppHost start() {
        return start(new AppHost());
    }

    public static AppHost start(AppHost host) {
        host.start();
        host.step("type:login_email=anna.berger@example.com");
        host.step("type:login_password=Spring2024!");
        host.step("tap:login_button");
        assertTrue(host.waitForText("Research campus opens its doors"));
        return host;
    }
}
