/*
 * Checks the settings screen. One test covers the cellular-download and push toggles and their
 * saved values, then logging out and what that clears. The other covers the update check with no
 * user signed in and the about screen's agreement link. Toggles and log out go through the app's
 * confirmation dialog, and settle follows each step that sends a request.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /**
     * The application context, set in setUp.
     */
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the token saved in the tv.lorridor.xml preferences, or an empty string if none is
     * saved.
     */
    private String token() {
        return app.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void togglesAreKeptAndLogOutForgetsTheSession() throws Exception {
        Screens.signIn("teacher", "teach123");
        // Keeps the signed-in token so the test can check that the server forgets it after log
        // out.
        String userToken = token();
        File feedCache = new File(app.getCacheDir(), "feed.cache");
        // Creates a file in the cache directory only so log out can be shown to delete it; the
        // assertion fails if the file already exists.
        assertTrue(feedCache.createNewFile());

        SettingActivity settings = Screens.open(new Intent(app, SettingActivity.class));
        CheckBox cellular = settings.findViewById(R.id.checkbox_cellularetwork_download);
        // Turning on cellular downloads asks for confirmation, and the dialog's submit button
        // commits it.
        cellular.performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_message_btn_submit).performClick();
        CheckBox push = settings.findViewById(R.id.checkbox_push_message);
        push.performClick();
        assertTrue(Utils.getEnableCellularNetworkDownload(app));
        assertFalse(Utils.getEnablePushMessage(app));
        // Switching push off saves the setting and also stops JPush; a second click starts it
        // again.
        assertTrue(JPushInterface.isPushStopped(app));
        push.performClick();
        assertFalse(JPushInterface.isPushStopped(app));
        // A freshly opened settings screen shows the saved cellular choice.
        assertTrue(Screens.open(new Intent(app, SettingActivity.class)).<CheckBox>findViewById(R.id.checkbox_cellularetwork_download).isChecked());

        settings.findViewById(R.id.btn_login_out).performClick();
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_message_btn_submit).performClick();
        Net.settle();

        assertTrue(settings.isFinishing());
        assertEquals("", Utils.getUserId(app));
        // After log out the stored user id is empty and the saved token is a guest one starting
        // with GUEST::.
        assertTrue(token().startsWith("GUEST::"));
        assertNull(StubServer.data().tokens.get(userToken));
        assertFalse(feedCache.exists());
        // Log out also removes the server token, the cache file and the uid_10002 tag from the
        // jpush tag set.
        assertFalse(app.getSharedPreferences("jpush", Context.MODE_PRIVATE).getStringSet("tags", null).contains("uid_10002"));
    }

    @Test
    public void updateCheckAndAboutsAgreementLink() {
        SettingActivity settings = Screens.open(new Intent(app, SettingActivity.class));
        // With no signed-in user, the log-out button is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.btn_login_out).getVisibility());
        settings.findViewById(R.id.llyt_setting_update).performClick();
        Net.settle();
        // The update check settles and reports that the newest version is installed.
        assertEquals(app.getString(R.string.toast_newest_version), ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.llyt_setting_about).performClick();
        AboutActivity about = Screens.open(Screens.nextStarted());
        about.findViewById(R.id.tv_banquan).performClick();
        Intent web = Screens.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The about screen's link opens WebActivity through the web route, with the agreement page
        // as its url parameter.
        assertEquals("tv.lorridor://web?url=http://docs.example/static/agreement.html", web.getDataString());
    }
}
