/*
 * Exercises password reset against the stub server: from the login screen's forgot-password link
 * to a new password that then logs in, and a reset where a wrong code is refused and then
 * corrected on the same screen. Each test fetches a code by clicking the code button and reads the
 * issued code back from the stub server's codes map, keyed by phone. Net.settle follows every
 * click that sends a request, before any toast or stored state is checked.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    /**
     * The application context, set in setUp and used for intents, string resources and the stored
     * user id.
     */
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the text of the EditText with that id; it does not submit anything.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void forgotPasswordResetsThenTheNewOneLogsIn() {
        String phone = StubServer.data().user("u17").phone;
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        type(login, R.id.et_login_phone, phone);
        login.findViewById(R.id.tv_login_forget_pwd).performClick();
        // The forget link hands off to the reset screen and closes the login screen, so the later
        // login has to be opened from the next started intent.
        assertTrue(login.isFinishing());

        ResetPwdActivity reset = Screens.open(Screens.nextStarted());
        // The phone typed on the login screen is carried over into the reset form.
        assertEquals(phone, ((EditText) reset.findViewById(R.id.et_login_phone)).getText().toString());
        reset.findViewById(R.id.btn_verify_code).performClick();
        Net.settle();
        // The code is read from the stub server after the code request has settled, so it is the
        // one just issued for this phone.
        type(reset, R.id.et_verify_code, StubServer.data().codes.get(phone));
        type(reset, R.id.et_pwd, "fresh17");
        type(reset, R.id.et_pwd_confirm, "fresh17");
        reset.findViewById(R.id.btn_register).performClick();
        Net.settle();
        assertEquals(app.getString(R.string.txt_reset_pwd_succ), ShadowToast.getTextOfLatestToast());
        // A successful reset shows the success toast and closes the reset screen.
        assertTrue(reset.isFinishing());

        // The reset screen started the login screen again; logging in there with the new password
        // closes it and stores u17 as the current user id.
        LoginActivity again = Screens.open(Screens.nextStarted());
        type(again, R.id.et_login_phone, phone);
        type(again, R.id.et_login_pwd, "fresh17");
        again.findViewById(R.id.btn_login_login).performClick();
        Net.settle();
        assertTrue(again.isFinishing());
        assertEquals("u17", Utils.getUserId(app));
    }

    @Test
    public void aWrongCodeCanBeCorrectedOnTheSameScreen() {
        String phone = StubServer.data().user("u16").phone;
        // Opens the reset screen directly, passing the phone as the tv.lorridor.data extra that
        // the login screen would otherwise supply.
        ResetPwdActivity reset = Screens.open(new Intent(app, ResetPwdActivity.class).putExtra("tv.lorridor.data", phone));
        reset.findViewById(R.id.btn_verify_code).performClick();
        Net.settle();
        String code = StubServer.data().codes.get(phone);
        // Picks a code that surely differs from the issued one: 11111 if the issued code is 00000,
        // otherwise 00000.
        type(reset, R.id.et_verify_code, code.equals("00000") ? "11111" : "00000");
        type(reset, R.id.et_pwd, "fresh16");
        type(reset, R.id.et_pwd_confirm, "fresh16");
        reset.findViewById(R.id.btn_register).performClick();
        Net.settle();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        // Only the code field changes; the passwords typed before are still in their fields, so
        // the second submit on the same screen is a full, valid form.
        type(reset, R.id.et_verify_code, code);
        reset.findViewById(R.id.btn_register).performClick();
        Net.settle();
        assertEquals(app.getString(R.string.txt_reset_pwd_succ), ShadowToast.getTextOfLatestToast());
        // The stub user's stored password shows that the reset reached the server, not just that
        // the toast appeared.
        assertEquals("fresh16", StubServer.data().user("u16").password);
    }
}
