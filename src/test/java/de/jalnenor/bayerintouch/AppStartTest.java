package de.jalnenor.bayerintouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalnenor.intouchPrivate.R;

import de.jalnenor.bayerintouch.host.AppHost;
import de.jalnenor.bayerintouch.ui.activity.LoginActivity;
import de.jalnenor.bayerintouch.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIsTheSignInScreenAndMainShowsDrawerAndBottomBar() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof App);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        new AppHost();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.drawer_side_navigation) != null);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.drawer_bottom_navigation).getView().isShown());
    }
}
