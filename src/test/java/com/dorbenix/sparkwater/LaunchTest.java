/*
 * Launches the app through the activity the manifest names as launcher, with AppData's login flag
 * set beforehand. The tests then watch which activity the splash starts, against the real clock,
 * because its wait runs in real time. With a network and no user, the splash opens login only
 * after at least 2.5 seconds. When signed in, it opens MainActivity at once and nothing after
 * that. Without a network, it shows a toast, finishes and opens nothing.
 */
package com.dorbenix.sparkwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dorbenix.sparkwater.activity.LoginActivity;
import com.dorbenix.sparkwater.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The launch, started as Android starts the app: from the manifest's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    static Activity launch() throws Exception {
        return launch(false);
    }

    /**
     * The login flag must be set before the activity is built, because the splash decides what to
     * open from it while starting.
     */
    static Activity launch(boolean signedIn) throws Exception {
        if (signedIn) AppData.setLogged(); else AppData.setLogout();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest names a launcher activity", intent);
        // Builds whatever class the launcher intent names, so the test follows the manifest rather
        // than a fixed class.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(main, intent).setup().get();
    }

    @Test
    public void withNetworkTheSplashOpensLoginAfterItsWait() throws Exception {
        long start = System.currentTimeMillis();
        Activity splash = launch();
        System.out.println("Started " + splash.getClass().getSimpleName());
        Intent next = null;
        // Polls every 100 ms for up to 10 seconds, since the splash's next activity appears only
        // after a delay on another clock.
        while (next == null && System.currentTimeMillis() - start < 10000) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("nothing opened", next);
        // The 2500 ms lower bound shows that login did not open before the splash's wait.
        assertTrue("opened before its wait", System.currentTimeMillis() - start >= 2500);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        System.out.println(splash.getClass().getSimpleName() + " opened " + login.getClass().getSimpleName());
    }

    @Test
    public void signedInTheSplashOpensOnlyTheHistory() throws Exception {
        Activity splash = launch(true);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Sleeps past the splash's wait to show that no second activity, such as login, follows
        // the main screen.
        Thread.sleep(3500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkTheSplashTellsAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the splash.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = launch();
        assertEquals("Could not connect to internet. Please check network connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        Thread.sleep(3500);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }
}
