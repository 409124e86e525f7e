/*
 * Checks the main screen's four tabs, the location service started on open, the reload after a
 * login broadcast, and the update check that runs 300 ms after the start. signInDancer makes the
 * app signed in without a login screen by putting a token in the server's token table and the same
 * token and user id on the device. The update tests raise the server's version name and restore it
 * afterwards, and read the activity's private popups by reflection.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.service.GetLocationService;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.StubServer;

/** The main screen: its tabs, the work of its start and the update check 300 ms after it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context is kept for preferences, strings and system services.
     */
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    private MainActivity open() {
        return Screens.open(new Intent(app, MainActivity.class));
    }

    /** Signs the app in as dancer (10001), as a login leaves it: a server token and the user id. */
    private void signInDancer() {
        StubServer.data().tokens.put("main-test-dancer", "10001");
        // commit writes the token synchronously, so it is in place before the screen opens.
        app.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE).edit()
                .putString("token", "main-test-dancer").commit();
        Utils.saveUserId(app, "10001");
    }

    private List<String> tab(MainActivity main, int radio) {
        // A tab switches on a click of its radio button; after Net.settle the screen's texts
        // include the tab's loaded content.
        main.findViewById(radio).performClick();
        Net.settle();
        return Screens.texts(main);
    }

    /** Runs the update check that MainActivity posts 300 ms after its start. */
    private void updateCheck() {
        // Advancing the main looper by 300 ms runs the check the activity posted at start;
        // Net.settle then lets the server's version answer arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Net.settle();
    }

    @Test
    public void tabsSwitchAndEachShowsItsContent() {
        signInDancer();
        MainActivity main = open();
        // The fifth home entry's name is shown on open and again on the channel tab, but not on
        // the home tab.
        assertTrue(Screens.texts(main).contains(StubServer.data().home.get(4).name));

        List<String> home = tab(main, R.id.rb_home);
        // The home title appears twice, once as the page title and once as the tab label.
        assertEquals(2, Collections.frequency(home, app.getString(R.string.title_home))); // its title and its tab
        assertTrue(home.contains(StubServer.data().item("2").title)); // by team t1, which dancer follows
        assertFalse(home.contains(StubServer.data().home.get(4).name));

        List<String> feed = tab(main, R.id.rb_feed);
        assertTrue(StubServer.data().tweets.stream().anyMatch(t -> feed.contains(t.text)));
        assertTrue(tab(main, R.id.rb_mine).contains(StubServer.data().user("10001").nickname));
        assertTrue(tab(main, R.id.rb_channel).contains(StubServer.data().home.get(4).name));
    }

    @Test
    public void startRunsTheLocationServiceAndLoginReloadsTheOpenTabs() {
        MainActivity main = open();
        // Opening the main screen starts GetLocationService.
        assertEquals(GetLocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        String nickname = StubServer.data().user("10001").nickname;
        // Signed out, the mine tab does not show dancer's nickname.
        assertFalse(tab(main, R.id.rb_mine).contains(nickname));

        signInDancer();
        // The login broadcast alone, with no screen opened, makes the open tabs reload and show
        // dancer's nickname.
        app.sendBroadcast(new Intent("lorridor.dancing.hzshupin.LOGIN"));
        Net.settle();
        assertTrue(Screens.texts(main).contains(nickname));
    }

    @Test
    public void newerVersionOffersTheUpdateWhoseDownloadBackCancels() {
        String current = StubServer.data().version.versionName;
        // A higher version name makes the server report a newer version; the finally block puts
        // the old value back for the tests that follow.
        StubServer.data().version.versionName = "9.9.9";
        try {
            MainActivity main = open();
            updateCheck();
            // The confirm popup is a private field read by reflection; it shows the server's
            // change log as its message.
            PopupWindow confirm = ReflectionHelpers.getField(main, "mConfirmDialog");
            assertTrue(confirm.isShowing());
            assertEquals(StubServer.data().version.changeLog,
                    ((TextView) confirm.getContentView().findViewById(R.id.tv_dialog_msg)).getText().toString());

            // Confirming hides that popup and shows the update popup, whose download id points to
            // a DownloadManager request for the server's download URL.
            confirm.getContentView().findViewById(R.id.btn_confirm).performClick();
            assertFalse(confirm.isShowing());
            PopupWindow update = ReflectionHelpers.getField(main, "update");
            assertTrue(update.isShowing());
            DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
            long id = ReflectionHelpers.getField(update, "mDownloadId");
            assertEquals(StubServer.data().version.downloadUrl,
                    shadowOf(shadowOf(downloads).getRequest(id)).getUri().toString());

            // back twice quickly, while the download runs, closes it and keeps the app
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            // The first back press leaves the update popup showing; only the second closes it, and
            // the activity does not finish.
            assertTrue(update.isShowing());
            main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertFalse(update.isShowing());
            assertFalse(main.isFinishing());
        } finally {
            StubServer.data().version.versionName = current;
        }
    }

    @Test
    public void sameVersionShowsNothing() {
        MainActivity main = open();
        updateCheck();
        // With the same version, the confirm dialog field stays null, so no dialog was ever
        // created.
        assertNull(ReflectionHelpers.getField(main, "mConfirmDialog"));
    }
}
