/*
 * Application subclass that starts ACRA crash reporting, which answers a crash with a toast, and
 * then initialises Tracker with false when the process is created.
 */
package de.jalnenor.bayerintouch;

import android.app.Application;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.util.Tracker;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY", mode = ReportingInteractionMode.TOAST, resToastText = R.string.notification_app_crashed)
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // ACRA is set up before Tracker so that a crash during Tracker setup is reported.
        ACRA.init(this);
        Tracker.init(this, false);
    }

}
