/*
 * Opens the mine tab of MainActivity, signed in and signed out. Each row's target is described as
 * the started activity's short class name plus the intent's data string. Signed in, rows open
 * their screens, and links carry the signed-in id 10001. Signed out, the profile, suggestion,
 * invitation and dance-list rows open the login link instead, while the view-record row opens its
 * screen either way.
 */
package lorridor.dancing.hzshupin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.MainActivity;
import stubserver.StubServer;

/** The mine tab, signed in and signed out, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() {
        Net.start();
    }

    private static MainActivity mineTab() {
        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.rb_mine).performClick();
        Net.settle();
        // Drains the intents the main screen started while opening, so opens() reads only the
        // intent from its own click.
        while (Screens.nextStarted() != null) {
            // what the start of the main screen opened
        }
        return main;
    }

    /** Clicks the view and names the screen it opened: its activity and link. */
    private static String opens(MainActivity main, int id) {
        main.findViewById(id).performClick();
        Intent next = Screens.nextStarted();
        // getShortClassName is relative to the app package, hence the leading dot. String
        // concatenation turns a missing data string into "null".
        return next.getComponent().getShortClassName() + " " + next.getDataString();
    }

    @Test
    public void signedInShowsTheUserAndTheNewMessagesAndEachRowOpensItsScreen() {
        Screens.signIn("dancer", "dance123");
        MainActivity main = mineTab();
        List<String> texts = Screens.texts(main);
        assertTrue(texts.contains(StubServer.data().user("10001").nickname));
        assertTrue(texts.contains("浙江杭州"));
        // With new messages on the server, the title's right button must show the message-point
        // image.
        assertEquals(R.drawable.ic_message_point,
                shadowOf(((ImageButton) main.findViewById(R.id.btn_title_right)).getDrawable()).getCreatedFromResId());

        assertEquals(".activity.MessageListActivity tv.lorridor://nsuser/system/msg", opens(main, R.id.btn_title_right));
        assertEquals(".activity.UserInfoActivity tv.lorridor://nsvideo/user/home?id=10001", opens(main, R.id.ll_profile));
        assertEquals(".activity.SettingActivity null", opens(main, R.id.ll_settings));
        assertEquals(".activity.SuggestionActivity null", opens(main, R.id.ll_suggestion));
        assertEquals(".activity.WebActivity tv.lorridor://web?url=http://m.dance-video.example/invite?uid=10001", opens(main, R.id.ll_invitation));
        assertEquals(".activity.WebActivity tv.lorridor://web?url=http://m.dance-video.example/credit?uid=10001", opens(main, R.id.ll_integral_grade));
        assertEquals(".activity.MineDanceListActivity null", opens(main, R.id.ll_dance_list));
        assertEquals(".download.MyDownloadActivity tv.lorridor://nsuser/minedownload", opens(main, R.id.ll_downloaded));
        assertEquals(".activity.MineViewRecordActivity tv.lorridor://nsuser/viewrecord", opens(main, R.id.ll_view_record));
    }

    @Test
    public void signedOutOffersTheLoginWhereTheRowsNeedAUser() {
        MainActivity main = mineTab();
        assertTrue(Screens.texts(main).contains(main.getString(R.string.txt_mine_login_ready)));
        String login = ".activity.LoginActivity tv.lorridor://nsuser/login/";
        assertEquals(login, opens(main, R.id.ll_profile));
        assertEquals(login, opens(main, R.id.ll_suggestion));
        assertEquals(login, opens(main, R.id.ll_invitation));
        assertEquals(login, opens(main, R.id.ll_dance_list));
        // The view-record row needs no user, so it still opens its own screen when signed out.
        assertEquals(".activity.MineViewRecordActivity tv.lorridor://nsuser/viewrecord", opens(main, R.id.ll_view_record));
    }
}
