/*
 * Drives the login screen through password, phone number, QQ, take-a-look and back-from-main
 * paths, and checks what a sign-in leaves behind: the result for the caller, the saved user id,
 * the token kept in the app's preferences and matched on the server, the local user row, the login
 * broadcast and the push alias and tags. One test opens the screen through the SchemaManager route
 * from a caller that waits for a result; the others open it directly.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.db.DatabaseHelper;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import lorridor.dancing.hzshupin.utils.Utils;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Context app;

    @Before
    public void setUp() {
        Net.start();
        // The application context is kept for reading preferences, strings and the database in
        // each test.
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the login screen through its route from a screen that asks for the result. */
    private LoginActivity openForResult(Activity caller) {
        // The route is opened for a result with request code 5, and the code is read back from the
        // caller's shadow so the login screen is the one the route started.
        SchemaManager.getInstance().naviActivityForResult(caller, SchemaConts.SCHEMA_LOGIN, null, 5);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(5, started.requestCode);
        return Screens.open(started.intent);
    }

    private String token() {
        // The token is read from the app's preferences file; an empty string means none has been
        // saved.
        return app.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void rightPasswordSavesTheUserAndAnswersTheCaller() {
        // A plain set-up Activity is enough as the caller that receives the result.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginActivity login = openForResult(caller);
        Screens.signIn(login, "dancer", "dance123");

        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result intent carries the signed-in user as a serializable UserModel under
        // EXTRA_USEMODEL.
        UserModel user = (UserModel) shadowOf(login).getResultIntent().getSerializableExtra("EXTRA_USEMODEL");
        assertEquals("10001", user.uid);
        assertEquals("10001", Utils.getUserId(app));
        // The saved token must map to user 10001 in the server's token table.
        assertEquals("10001", StubServer.data().tokens.get(token()));
        assertEquals("舞者小美", new DatabaseHelper(app).getUserInfoDao().queryForEq("uid", "10001").get(0).getNickname());
        // Index 0 is the first broadcast sent, which must be the login action.
        assertEquals("lorridor.dancing.hzshupin.LOGIN", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // The push alias and tags are checked only after Net.settle, since they are read after the
        // other sign-in results.
        Net.settle();
        SharedPreferences push = app.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        assertEquals("10001", push.getString("alias", null));
        assertTrue(push.getStringSet("tags", null).contains("uid_10001"));
    }

    @Test
    public void emptyFieldOrWrongPasswordKeepsTheScreenUntilTheRightOne() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        Screens.signIn(login, "dancer", "");
        // An empty password neither shows a toast nor finishes the screen.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(login.isFinishing());

        Screens.signIn(login, "dancer", "wrong");
        assertEquals(app.getString(R.string.txt_login_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // After a wrong password no user id is saved, shown as an empty string.
        assertEquals("", Utils.getUserId(app));

        // A phone number works as the account name in place of the user name.
        Screens.signIn(login, "13800000001", "dance123");
        assertTrue(login.isFinishing());
        assertEquals("10001", Utils.getUserId(app));
    }

    @Test
    public void qqLogInSignsInThroughTheServer() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login_qq).performClick();
        Net.settle();

        assertTrue(login.isFinishing());
        String uid = Utils.getUserId(app);
        assertEquals(uid, StubServer.data().tokens.get(token()));
        // The QQ sign-in creates a server user whose openId starts with "1:"; the local row marks
        // it as a third-party account.
        assertTrue(StubServer.data().user(uid).openId.startsWith("1:"));
        assertTrue(new DatabaseHelper(app).getUserInfoDao().queryForEq("uid", uid).get(0).is3rdAccount());
    }

    @Test
    public void takeALookCloses_andBackFromMainGoesToMain() {
        LoginActivity login = Screens.open(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.btn_login_take_look).performClick();
        assertTrue(login.isFinishing());
        // Take a look finishes the screen and starts nothing.
        assertNull(Screens.nextStarted());

        LoginActivity fromMain = Screens.open(new Intent(app, LoginActivity.class).putExtra("FROM_MAIN", true));
        // With FROM_MAIN set, back finishes the screen and starts MainActivity.
        fromMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(fromMain.isFinishing());
        Intent next = Screens.nextStarted();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
