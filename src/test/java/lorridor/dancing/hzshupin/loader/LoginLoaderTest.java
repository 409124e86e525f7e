/*
 * Signs in through LoginLoader with a right and a wrong password. Each test checks the result the
 * loader delivers and the token left in the app's preferences, looked up in StubServer's token
 * table. signIn builds the request, registers a completion listener that records the data and
 * raises a flag, starts the loader, and returns the recorded data once Net.until sees the flag.
 * Net.start runs before each test.
 */
package lorridor.dancing.hzshupin.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.content.Loader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.UserModel;
import lorridor.dancing.hzshupin.request.LoginRequest;
import stubserver.StubServer;

/** The app's request path (loader, Volley, GsonShupinRequest, cookies) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginLoaderTest {

    private Context context;

    @Before
    public void setUp() {
        Net.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The listener is registered before startLoading, so a delivery cannot come before anything is
     * listening. A separate flag marks delivery, so a delivered null still counts as delivered.
     */
    private BasicResult<UserModel> signIn(String account, String password) {
        LoginRequest request = new LoginRequest();
        request.setAccount(account);
        request.setPassword(password);
        LoginLoader loader = new LoginLoader(context, null, request);
        AtomicReference<BasicResult<UserModel>> result = new AtomicReference<>();
        AtomicBoolean delivered = new AtomicBoolean();
        loader.registerListener(0, new Loader.OnLoadCompleteListener<BasicResult<UserModel>>() {
            @Override
            public void onLoadComplete(Loader<BasicResult<UserModel>> l, BasicResult<UserModel> data) {
                result.set(data);
                delivered.set(true);
            }
        });
        loader.startLoading();
        // Until the flag is set, result still holds null, so reading it before Net.until returns
        // would give a false null.
        Net.until(delivered::get);
        return result.get();
    }

    private String token() {
        // When no token is stored, this returns the default "", and the server's token map is then
        // looked up with that value.
        return context.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE).getString("token", "");
    }

    @Test
    public void rightPasswordSignsInAndStoresTheCookieToken() {
        BasicResult<UserModel> result = signIn("dancer", "dance123");
        assertEquals(0, result.getCode());
        assertEquals("10001", result.getData().uid);
        // The token saved from the login response must map to uid 10001 on the server, which ties
        // the stored cookie to the signed-in user.
        assertEquals("10001", StubServer.data().tokens.get(token()));
    }

    @Test
    public void wrongPasswordIsRefusedAndLeavesNoUserToken() {
        BasicResult<UserModel> result = signIn("dancer", "wrong");
        assertNotEquals(0, result.getCode());
        assertTrue(result.getMsg().length() > 0);
        // After the refusal, whatever the preferences hold, or the default when nothing is stored,
        // must map to no user on the server.
        assertEquals(null, StubServer.data().tokens.get(token()));
    }
}
