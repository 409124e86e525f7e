/*
 * Checks the account security screen, reached from the settings screen's security row. A signed-in
 * user changes a password after a wrong old one is refused. A user with no phone binds one with
 * the code the stub server issued, and the phone then shows masked after the security screen
 * resumes. A third-party login gets a popup tip and no security screen. Net.settle follows each
 * click that sends a request.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SercurityActivityTest {

    /**
     * The application context, set in setUp.
     */
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Settings, then its account security row. */
    private SettingActivity openSecurityFromSettings() {
        SettingActivity settings = Screens.open(new Intent(app, SettingActivity.class));
        settings.findViewById(R.id.llyt_setting_account_security).performClick();
        // Returns the settings screen; the screen the row click started is read by the caller
        // through Screens.nextStarted.
        return settings;
    }

    private static void type(FragmentActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void changePasswordAfterAWrongOldOne() {
        Screens.signIn("user18", "pass18");
        openSecurityFromSettings();
        // Signing in first matters: the security row starts a screen here, unlike for the
        // third-party account below.
        SercurityActivity security = Screens.open(Screens.nextStarted());
        security.findViewById(R.id.llyt_set_pwd).performClick();
        SetPwdActivity setPwd = Screens.open(Screens.nextStarted());
        type(setPwd, R.id.et_pwd_old, "wrong18");
        type(setPwd, R.id.et_pwd, "newpass18");
        type(setPwd, R.id.et_pwd_confirm, "newpass18");
        setPwd.findViewById(R.id.btn_confirm).performClick();
        Net.settle();
        // A wrong old password is refused with a toast, and the form stays open with the new
        // passwords still typed.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

        // Only the old password is retyped before the second submit.
        type(setPwd, R.id.et_pwd_old, "pass18");
        setPwd.findViewById(R.id.btn_confirm).performClick();
        Net.settle();

        assertEquals(app.getString(R.string.txt_update_pwd_succ), ShadowToast.getTextOfLatestToast());
        // The stub user's stored password shows that the change reached the server.
        assertEquals("newpass18", StubServer.data().user("u18").password);
    }

    @Test
    public void bindPhoneWithTheIssuedCode() {
        Screens.signIn("newbie", "newbie123");
        openSecurityFromSettings();
        // Built with an ActivityController instead of Screens.open so the test can pause and
        // resume it after binding, which is when the shown phone is refreshed.
        ActivityController<SercurityActivity> screen = Robolectric.buildActivity(SercurityActivity.class, Screens.nextStarted()).setup();
        SercurityActivity security = screen.get();
        // Before binding, the screen shows the no-phone text for this user.
        assertTrue(Screens.texts(security).contains(app.getString(R.string.txt_setting_phone_non)));
        security.findViewById(R.id.llyt_bind_phone).performClick();
        BindPhoneActivity bind = Screens.open(Screens.nextStarted());
        try {
            type(bind, R.id.et_bind_phone, "13700000031");
            bind.findViewById(R.id.btn_bind_verify_code).performClick();
            Net.settle();
            // The code is read from the stub server after the code request has settled.
            type(bind, R.id.et_bind_verify_code, StubServer.data().codes.get("13700000031"));
            bind.findViewById(R.id.btn_bind_phone).performClick();
            Net.settle();

            assertTrue(bind.isFinishing());
            assertEquals("13700000031", StubServer.data().user("10003").phone);
            screen.pause().resume();
            // The bound phone is shown as 137****0031: the first three and last four digits, with
            // the middle four masked.
            assertEquals("137****0031", ((TextView) security.findViewById(R.id.tv_user_phone)).getText().toString());
        } finally {
            // Runs even when an assertion fails, so user 10003 is left with no bound phone.
            StubServer.data().user("10003").phone = null;
        }
    }

    @Test
    public void thirdPartyAccountGetsTheTipInsteadOfSecurity() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        // Signs in with the third-party button instead of a password.
        login.findViewById(R.id.btn_login_qq).performClick();
        Net.settle();

        openSecurityFromSettings();
        // No screen is started for a third-party account.
        assertNull(Screens.nextStarted());
        // The tip is the application's latest popup; its message view must hold the third-party
        // text.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals(app.getString(R.string.txt_3rd_account_change_pwd),
                ((TextView) tip.getContentView().findViewById(R.id.tv_dialog_msg)).getText().toString());
    }
}
