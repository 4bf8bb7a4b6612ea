package de.jalnenor.bayerintouch.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command's example: launches the app as a device would, then takes the steps given in
 * -Dsteps (separated by ';', see AppHost.step), printing the screen after the start and each step.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        AppHost host = new AppHost();
        host.start();
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                host.step(step.trim());
                System.out.println(host.screen());
            }
        }
        host.stop();
    }
}
