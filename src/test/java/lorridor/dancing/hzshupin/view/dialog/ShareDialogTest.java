/*
 * Opens item 1's detail page and clicks the title bar's right button to raise the share picker,
 * then checks what each share choice does. Platform shares are read back under the UMSocial log
 * tag and counted in StubServer's log through reported. The feed share is checked by the tweet it
 * adds and by its text showing on MainActivity's feed tab. Net.start runs before each test.
 */
package lorridor.dancing.hzshupin.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.activity.MainActivity;
import stubserver.Data;
import stubserver.StubServer;

/** The share picker of an item's page: the platforms, the share callback and the share to the feed. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    @Before
    public void setUp() {
        Net.start();
    }

    /** Opens item 1's page and its share picker. */
    private static PopupWindow sharePicker() {
        EnjoyVideoDetailActivity item = Screens.open(new Intent(RuntimeEnvironment.getApplication(), EnjoyVideoDetailActivity.class)
                .setData(Uri.parse("tv.lorridor://nsvideo/video/detail?id=1")));
        item.findViewById(R.id.tv_title_right).performClick();
        // The picker is taken as the application's latest popup window after the click.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Counts share entries for item 1 of type item by uid 10001, so only shares made while signed
     * in as that user are counted.
     */
    private static long reported() {
        return StubServer.data().log.stream().filter(e -> "share".equals(e.get("kind")) && "1".equals(e.get("id"))
                && "item".equals(e.get("type")) && "10001".equals(e.get("uid"))).count();
    }

    @Test
    public void eachPlatformGetsTheItemsShareAndEachShareIsReported() {
        Screens.signIn("dancer", "dance123");
        String title = StubServer.data().item("1").title;
        // LinkedHashMap keeps insertion order, so the platforms are clicked in the order listed.
        // The timeline and SMS texts carry the share link on the line after the title; the other
        // three end at the newline.
        Map<Integer, String> platforms = new LinkedHashMap<>();
        platforms.put(R.id.tv_share_wechat_timeline, "WEIXIN_CIRCLE: " + title + "\nhttp://m.dance-video.example/share/item/1");
        platforms.put(R.id.tv_share_wechat_friend, "WEIXIN: " + title + "\n");
        platforms.put(R.id.tv_share_qq_friend, "QQ: " + title + "\n");
        platforms.put(R.id.tv_share_qq_zone, "QZONE: " + title + "\n");
        platforms.put(R.id.tv_share_sms, "SMS: " + title + "\nhttp://m.dance-video.example/share/item/1");
        // The count is taken before the loop, so entries left by earlier shares don't change the
        // expected total.
        long before = reported();
        for (Map.Entry<Integer, String> platform : platforms.entrySet()) {
            // A new page and picker each round, because a click is expected to close the picker.
            PopupWindow picker = sharePicker();
            // Clearing the log makes get(0) the share logged by this click alone.
            ShadowLog.clear();
            picker.getContentView().findViewById(platform.getKey()).performClick();
            Net.settle();
            assertFalse(picker.isShowing());
            assertTrue(ShadowLog.getLogsForTag("UMSocial").get(0).msg.startsWith("share " + platform.getValue()));
        }
        // One report per platform, so five more entries than before.
        assertEquals(before + platforms.size(), reported());
    }

    @Test
    public void theFeedShareNeedsAUserAndThenPostsTheTextThatTheFeedShows() {
        // Not signed in yet: the feed choice must keep the picker open and toast the no-account
        // summary string.
        PopupWindow picker = sharePicker();
        picker.getContentView().findViewById(R.id.tv_share_feed).performClick();
        assertTrue(picker.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mine_info_account_summary_none), ShadowToast.getTextOfLatestToast());

        Screens.signIn("dancer", "dance123");
        picker = sharePicker();
        picker.getContentView().findViewById(R.id.tv_share_feed).performClick();
        assertFalse(picker.isShowing());
        Dialog feed = ShadowDialog.getLatestDialog();
        ((EditText) feed.findViewById(R.id.share_content_user)).setText("这支舞太好看了，推荐给大家");
        feed.findViewById(R.id.share_confirm).performClick();
        Net.settle();
        // The newest tweet is the last one in the server's list. It must belong to user 10001 and
        // point at item 1.
        Data.Tweet tweet = StubServer.data().tweets.get(StubServer.data().tweets.size() - 1);
        assertEquals("10001", tweet.user);
        assertEquals("1", tweet.related);

        MainActivity main = Screens.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Switching to the feed tab makes the main screen show the feed, where the posted text
        // must appear.
        main.findViewById(R.id.rb_feed).performClick();
        Net.settle();
        assertTrue(Screens.texts(main).contains("这支舞太好看了，推荐给大家"));
    }
}
