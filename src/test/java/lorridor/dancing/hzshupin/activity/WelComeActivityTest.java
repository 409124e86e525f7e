/*
 * Robolectric tests for the splash screen as a launcher starts it, reading back what it saves in
 * the "tv.lorridor.xml" preferences: the server's splash and welcome fields, the first_open flag
 * and a token. Because the splash hands off on a timer, next() polls for the started intent
 * instead of reading it at once. A first run goes splash, LoaderActivity, then MainActivity and
 * records the launcher shortcut broadcast. A later run goes straight to MainActivity with no
 * shortcut. A tap on the splash image skips the wait and carries the image's link through
 * MainActivity to the detail screen.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.StubServer;

/** The splash as the launcher opens it: first and later opens, and a tap on the server's splash image. */
@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
        // The same preferences file the splash writes and ChannelFragmentTest seeds for the
        // welcome popup.
        prefs = app.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE);
    }

    private WelComeActivity launch() {
        // ACTION_MAIN with CATEGORY_LAUNCHER gives the splash the same intent shape a launcher tap
        // would.
        return Screens.open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, WelComeActivity.class));
    }

    /** Waits for the splash's timer to start the next screen. */
    private Intent next() {
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable; the poll ends once nextStarted returns non-null.
        Net.until(() -> (next[0] = Screens.nextStarted()) != null);
        return next[0];
    }

    private boolean shortcutAdded() {
        // The shortcut counts as added only if the shadow application recorded a broadcast with
        // the launcher's INSTALL_SHORTCUT action.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()));
    }

    @Test
    public void firstOpenSavesTheServerDataAddsTheShortcutAndRunsTheFirstRunScreenThenMain() {
        // a tap on the server's splash does not skip the first run
        launch().findViewById(R.id.iv_startup).performClick();
        assertEquals(StubServer.data().splash.image, prefs.getString("splash_img_url", ""));
        assertEquals(StubServer.data().splash.url, prefs.getString("splash_img_uri", ""));
        assertEquals(StubServer.data().welcome.id, prefs.getString("welcome_id", ""));
        assertTrue(prefs.getBoolean("welcome_change", false));

        Intent loader = next();
        assertEquals(LoaderActivity.class.getName(), loader.getComponent().getClassName());
        assertTrue(shortcutAdded());
        // The read defaults to true, so this passes only if the splash actually wrote false.
        assertFalse(prefs.getBoolean("first_open", true));
        assertTrue(prefs.getString("token", "").length() > 0);

        Screens.open(loader);
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void laterOpenGoesStraightToMain() {
        // A stored first_open of false and a welcome_id equal to the server's make the splash
        // treat this as a repeat open of an unchanged welcome.
        prefs.edit().putBoolean("first_open", false).putString("welcome_id", StubServer.data().welcome.id).commit();
        launch();
        // The read defaults to true, so a missing write of welcome_change would fail here.
        assertFalse(prefs.getBoolean("welcome_change", true));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(shortcutAdded());
    }

    @Test
    public void aSplashLeftBeforeItsTimeStartsNothing() throws InterruptedException {
        // The splash runs its whole lifecycle and is destroyed at once, before its timer can fire.
        Robolectric.buildActivity(WelComeActivity.class).setup().pause().stop().destroy();
        // 3.5 seconds of real time, then idling the main looper, lets any pending timer callback
        // run; a null next intent shows the destroyed splash started nothing.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Screens.nextStarted());
    }

    @Test
    public void tapOnTheServerSplashOpensMainWhichOpensTheImagesLink() {
        prefs.edit().putBoolean("first_open", false).commit();
        WelComeActivity splash = launch();
        splash.findViewById(R.id.iv_startup).performClick();
        // With first_open false the tap starts MainActivity at once, so no polling through next()
        // is needed.
        Intent main = Screens.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Screens.open(main);
        Intent detail = Screens.nextStarted();
        assertEquals(EnjoyVideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        // MainActivity passes the splash's url on as the detail screen's data string.
        assertEquals(StubServer.data().splash.url, detail.getDataString());
    }
}
