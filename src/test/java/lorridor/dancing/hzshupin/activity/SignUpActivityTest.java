/*
 * Checks sign-up from the login screen's register link against the stub server. The tests request
 * a code, register with it, and follow the new user's path through the follow guide to the main
 * screen. Other paths covered are the invite credit popup, wrong codes, already registered phones,
 * local form checks and the agreement link. requestCode reads the issued code from the stub
 * server, and register fills and submits the form, settling afterwards. sms builds an SMS
 * broadcast, which is used to show that the screen fills the code in from an incoming message.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    /**
     * The application context, set in setUp.
     */
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The sign-up screen as the login screen's register link opens it. */
    private SignUpActivity openFromLogin() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.tv_login_register).performClick();
        return Screens.open(Screens.nextStarted());
    }

    private static void type(SignUpActivity s, int id, String text) {
        ((EditText) s.findViewById(id)).setText(text);
    }

    /** Types the phone and asks for a code; returns the code the server sent to it. */
    private static String requestCode(SignUpActivity s, String phone) {
        type(s, R.id.et_login_phone, phone);
        Button count = s.findViewById(R.id.btn_verify_code);
        count.performClick();
        // The code button is disabled right after the click, before the response arrives.
        assertFalse(count.isEnabled());
        Net.settle();
        return StubServer.data().codes.get(phone);
    }

    private static void register(SignUpActivity s, String code, String password) {
        type(s, R.id.et_verify_code, code);
        type(s, R.id.et_pwd, password);
        type(s, R.id.et_pwd_confirm, password);
        s.findViewById(R.id.btn_register).performClick();
        Net.settle();
    }

    @Test
    public void issuedCodeSignsUpThenTheGuideFollowsAndEntersMain() {
        SignUpActivity signUp = openFromLogin();
        String code = requestCode(signUp, "13700000011");
        // Sends the code inside an SMS broadcast; idling the main looper runs the receiver, which
        // must copy the code into the code field.
        app.sendBroadcast(sms("您的验证码是" + code + "，请勿告诉他人"));
        ShadowLooper.idleMainLooper();
        assertEquals(code, ((EditText) signUp.findViewById(R.id.et_verify_code)).getText().toString());

        register(signUp, code, "secret1");
        String uid = Utils.getUserId(app);
        // The new user id is whatever the app stored after registering, and the stub user with
        // that id holds the phone.
        assertEquals("13700000011", StubServer.data().user(uid).phone);
        Intent guide = Screens.nextStarted();
        assertEquals(FollowedGuideActivity.class.getName(), guide.getComponent().getClassName());
        // A plain sign-up opens the follow guide with no invite data.
        assertNull(guide.getStringExtra("DATA_FROM_INVITE_URI"));

        FollowedGuideActivity guideScreen = Screens.open(guide);
        LinearLayout rows = guideScreen.findViewById(R.id.linearlayout_unfollowed_list);
        // The guide lists seven rows for a new user.
        assertEquals(7, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.btn_follow_state).performClick();
        Net.settle();
        assertEquals(1, StubServer.data().user(uid).following.size() + StubServer.data().user(uid).teams.size());
        rows.getChildAt(0).findViewById(R.id.btn_follow_state).performClick();
        Net.settle();
        // The first row's button toggles: one follow in either the users or the teams set after
        // the first click, none after the second.
        assertEquals(0, StubServer.data().user(uid).following.size() + StubServer.data().user(uid).teams.size());

        guideScreen.findViewById(R.id.enter_button).performClick();
        // The enter button starts the main screen.
        assertEquals(MainActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anInvitedPhoneIsShownItsCreditOnMainAndConfirmOpensTheInvitersPage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Net.settle();
        // Drains every intent the main screen started while settling, so later nextStarted calls
        // see only the sign-up flow's starts.
        while (Screens.nextStarted() != null) {
            // what the main screen's start opened
        }
        SignUpActivity signUp = openFromLogin();
        register(signUp, requestCode(signUp, "13700000099"), "secret1");
        FollowedGuideActivity guide = Screens.open(Screens.nextStarted());
        guide.findViewById(R.id.enter_button).performClick();
        // Hands the intent from the guide's enter button to the running main screen as a new
        // intent, which is when it shows the invite popup.
        main.newIntent(Screens.nextStarted());

        PopupWindow invite = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(invite.isShowing());
        assertEquals("邀请成功，获得" + StubServer.data().inviteCredit + "积分",
                ((TextView) invite.getContentView().findViewById(R.id.tv_invite_credit)).getText().toString());
        invite.getContentView().findViewById(R.id.btn_confirm).performClick();
        Intent inviter = Screens.nextStarted();
        assertEquals(UserInfoActivity.class.getName(), inviter.getComponent().getClassName());
        // Confirm opens the inviter's page, whose id the stub server holds in its invites map
        // under the invited phone.
        assertEquals("tv.lorridor://nsvideo/expert/home?id=" + StubServer.data().invites.get("13700000099"), inviter.getDataString());
    }

    @Test
    public void wrongCodeIsRefused() {
        SignUpActivity signUp = openFromLogin();
        String code = requestCode(signUp, "13700000012");
        // Submits a code that surely differs from the issued one: 11111 if the issued code is
        // 00000, otherwise 00000.
        register(signUp, code.equals("00000") ? "11111" : "00000", "secret1");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());
        assertEquals("", Utils.getUserId(app));
        // A refused attempt starts nothing, stores no user and keeps the issued code for a retry.
        assertNotEquals(null, StubServer.data().codes.get("13700000012"));
    }

    @Test
    public void registeredPhoneGetsNoCodeAndTheButtonIsFreedAgain() {
        SignUpActivity signUp = openFromLogin();
        // A registered phone gets no stored code and a toast; the button that went disabled on the
        // click is enabled again.
        assertNull(requestCode(signUp, "13800000001"));
        assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(R.id.btn_verify_code).isEnabled());
    }

    @Test
    public void formChecksStopTheRequest() {
        SignUpActivity signUp = openFromLogin();
        String code = requestCode(signUp, "13700000013");
        EditText pwd = signUp.findViewById(R.id.et_pwd);
        register(signUp, code, "short");
        // A five-character password is refused on the form with the composition error, before any
        // request.
        assertEquals(signUp.getString(R.string.txt_pwd_constitute), String.valueOf(pwd.getError()));
        type(signUp, R.id.et_pwd_confirm, "other12");
        type(signUp, R.id.et_pwd, "secret12");
        signUp.findViewById(R.id.btn_register).performClick();
        // With the confirm field different from the password, the password field's error switches
        // to the error_pwd_fomat_wrong text.
        assertEquals(signUp.getString(R.string.error_pwd_fomat_wrong), String.valueOf(pwd.getError()));
        ((CheckBox) signUp.findViewById(R.id.cb_agree_reg)).setChecked(false);
        // With the agreement box unchecked, even a valid form stops with the agreement toast.
        register(signUp, code, "secret12");
        assertEquals(signUp.getString(R.string.hint_txt_login_agree_reg_deal), ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.data().users.stream().noneMatch(u -> "13700000013".equals(u.phone)));
        // None of the refused submits reached the server: no user has the phone and the issued
        // code is unchanged.
        assertEquals(code, StubServer.data().codes.get("13700000013"));
    }

    @Test
    public void agreementLinkOpensTheWebRoute() {
        SignUpActivity signUp = openFromLogin();
        signUp.findViewById(R.id.tv_login_reg).performClick();
        Intent web = Screens.nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The agreement link opens WebActivity through the web route with a local asset page, and
        // that screen shows the agreement title.
        assertEquals("tv.lorridor://web?url=file:///android_asset/agree_deal.html", web.getDataString());
        assertTrue(Screens.texts(Screens.open(web)).contains(app.getString(R.string.title_agree_deal)));
    }

    /** An SMS_RECEIVED broadcast carrying one GSM deliver PDU with the text (UCS-2). */
    private static Intent sms(String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // These characters are UCS-2 when encoded as big-endian UTF-16, two bytes each.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(0x00); // no service centre
        pdu.write(0x04); // SMS-DELIVER
        pdu.write(0x04); // sender: 4 digits
        pdu.write(0x81);
        pdu.write(0x01);
        pdu.write(0x69); // 1096
        pdu.write(0x00); // protocol
        pdu.write(0x08); // UCS-2
        pdu.writeBytes(new byte[] {0x61, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00});
        // For UCS-2 the user data length counts bytes, so the body's byte length is written, not
        // its character count.
        pdu.write(body.length);
        pdu.writeBytes(body);
        // The pdus extra is an Object array with one byte array per message part.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()});
    }
}
