/*
 * Opens the item detail activity by its deep link and checks what it shows and does against the
 * objects held in StubServer.data(), which the tests read and compare directly. Tests that change
 * something on the server follow the same order: sign in, open the item, click, call Net.settle,
 * then assert on both the server's data objects and the views. The helpers read a view's text, the
 * follow button's background resource and a collect count derived from the users. The playback
 * tests read the path given to the VideoView's shadow, and the error test waits on two log tags.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.download.dao.DownloadDbImpl;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.Storage;
import stubserver.Data;
import stubserver.StubServer;
import tv.danmaku.ijk.media.widget.VideoView;

/** The item detail opened from an item's link: what it shows, what its buttons change, what it plays. */
@RunWith(RobolectricTestRunner.class)
public class EnjoyVideoDetailActivityTest {

    @Before
    public void setUp() {
        // Each test starts the network helper before any sign-in or screen is opened.
        Net.start();
    }

    private static EnjoyVideoDetailActivity open(String itemId) {
        // The item id travels only in the id query parameter of the data URI, as it would from a
        // link, not as an extra.
        return Screens.open(new Intent(RuntimeEnvironment.getApplication(), EnjoyVideoDetailActivity.class)
                .setData(Uri.parse("tv.lorridor://nsvideo/video/detail?id=" + itemId)));
    }

    private static String text(EnjoyVideoDetailActivity a, int id) {
        // The cast assumes the id belongs to a TextView or a subclass; any other view type throws
        // a ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int background(EnjoyVideoDetailActivity a) {
        // Follow state is read as the drawable resource the button's background was created from,
        // so the tests compare it with guide_unfollow_big and guide_followed_big rather than
        // reading any text.
        return shadowOf(a.findViewById(R.id.btn_follow).getBackground()).getCreatedFromResId();
    }

    private static long collectors(String itemId) {
        // The item has no collect count field of its own, so the expected count is the number of
        // users whose collects list holds the id; for example, two such users give the text "2".
        return StubServer.data().users.stream().filter(u -> u.collects.contains(itemId)).count();
    }

    @Test
    public void showsTheServersItemCountsLessonAndFirstCommentsAndReportsThePlay() {
        Data.Item item = StubServer.data().item("1");
        // The view count is read before opening because opening the detail should raise it by
        // exactly one, which the check below the practice click verifies.
        int views = item.viewCount;
        EnjoyVideoDetailActivity a = open("1");
        List<String> texts = Screens.texts(a);
        assertEquals(item.title, text(a, R.id.tv_video_name));
        assertEquals(String.valueOf(item.flowerCount), text(a, R.id.tv_video_flower_count));
        // The shown collect count must match the count derived from the users, not any stored
        // total.
        assertEquals(String.valueOf(collectors("1")), text(a, R.id.tv_video_collect_count));
        assertEquals(StubServer.data().user("10002").nickname, text(a, R.id.tv_user_name));
        // Item 1's practice button starts the lesson link with id 3; Screens.nextStarted returns
        // that intent.
        a.findViewById(R.id.btn_practice).performClick();
        assertEquals("tv.lorridor://nsvideo/lesson/detail?id=3", Screens.nextStarted().getDataString());
        // The first comment's text appears on the detail screen itself, without the comments
        // screen being opened.
        assertTrue(texts.contains("学习了，第20遍"));
        assertEquals(views + 1, item.viewCount);
        // With no download record for this item, the download button keeps its plain label.
        assertEquals("下载", text(a, R.id.tv_add_download));
        // Without a local file, the player is given the server's media URL for the item.
        assertEquals("http://media.example/v/1001.mp4", shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
    }

    @Test
    public void followThenUnfollowTheAuthorChangesTheServerAndTheButton() {
        Screens.signIn("newbie", "newbie123");
        // This is the live user object that the newbie sign-in maps to, so later reads of its
        // following list show the server's changes.
        Data.User me = StubServer.data().user("10003");
        EnjoyVideoDetailActivity a = open("1");
        assertEquals(R.drawable.guide_unfollow_big, background(a));
        a.findViewById(R.id.btn_follow).performClick();
        // Net.settle sits between each click and the checks that read the server's lists and the
        // button.
        Net.settle();
        assertTrue(me.following.contains("10002"));
        assertEquals(R.drawable.guide_followed_big, background(a));
        // A second click on the same button takes the follow back and restores the unfollow
        // background.
        a.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertFalse(me.following.contains("10002"));
        assertEquals(R.drawable.guide_unfollow_big, background(a));
    }

    @Test
    public void followThenUnfollowATeamAuthor() {
        Screens.signIn("newbie", "newbie123");
        EnjoyVideoDetailActivity a = open("2");
        // Item 2's author is team t1, so the name line shows the team's name rather than a user's
        // nickname.
        assertEquals(StubServer.data().team("t1").name, text(a, R.id.tv_user_name));
        a.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        // Following a team author adds the team id to the user's teams list, not to following.
        assertTrue(StubServer.data().user("10003").teams.contains("t1"));
        assertEquals(R.drawable.guide_followed_big, background(a));
        a.findViewById(R.id.btn_follow).performClick();
        Net.settle();
        assertFalse(StubServer.data().user("10003").teams.contains("t1"));
    }

    @Test
    public void aFlowerCountsOnTheServerAndTheScreenOncePerUser() {
        Screens.signIn("newbie", "newbie123");
        Data.Item item = StubServer.data().item("2");
        // The starting count is kept because the second tap below must leave it at exactly one
        // more than this.
        int flowers = item.flowerCount;
        EnjoyVideoDetailActivity a = open("2");
        a.findViewById(R.id.tv_give_flower).performClick();
        Net.settle();
        assertEquals(flowers + 1, item.flowerCount);
        assertTrue(StubServer.data().user("10003").flowers.contains("2"));
        assertEquals(String.valueOf(flowers + 1), text(a, R.id.tv_video_flower_count));
        // After a flower is given, the button's label switches to the given-flower string.
        assertEquals(a.getString(R.string.txt_flower_given), text(a, R.id.tv_give_flower));
        a.findViewById(R.id.tv_give_flower).performClick();
        Net.settle();
        // A second flower from the same user leaves the server count unchanged, and the app shows
        // the toast text below.
        assertEquals(flowers + 1, item.flowerCount);
        assertEquals("已经添加过了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addToAndTakeOffTheDanceList() {
        Screens.signIn("newbie", "newbie123");
        // The count is taken before opening, so the two checks below can expect before + 1 and
        // then before again.
        long before = collectors("2");
        EnjoyVideoDetailActivity a = open("2");
        a.findViewById(R.id.tv_add_dancing_list).performClick();
        Net.settle();
        assertTrue(StubServer.data().user("10003").collects.contains("2"));
        assertEquals(String.valueOf(before + 1), text(a, R.id.tv_video_collect_count));
        // The button label follows the state: the added string after the first tap, the add string
        // after the second.
        assertEquals(a.getString(R.string.txt_dancing_list_added), text(a, R.id.tv_add_dancing_list));
        a.findViewById(R.id.tv_add_dancing_list).performClick();
        Net.settle();
        assertFalse(StubServer.data().user("10003").collects.contains("2"));
        assertEquals(String.valueOf(before), text(a, R.id.tv_video_collect_count));
        assertEquals(a.getString(R.string.txt_dancing_list_add), text(a, R.id.tv_add_dancing_list));
    }

    @Test
    public void signedOutFollowAndCollectGoToLogin() {
        // No sign-in here, so both clicks start LoginActivity instead of changing server data.
        EnjoyVideoDetailActivity a = open("1");
        a.findViewById(R.id.btn_follow).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        a.findViewById(R.id.tv_add_dancing_list).performClick();
        // Screens.nextStarted is read once per click, so each check sees the intent started by the
        // click just before it.
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aDownloadedItemPlaysItsLocalFile() throws Exception {
        // The file goes into the app's download directory under Const.CACHE_DIR_DOWNLOAD, where
        // the activity is expected to look for it.
        File file = new File(Storage.getDownloadPath(RuntimeEnvironment.getApplication(), Const.CACHE_DIR_DOWNLOAD), "1002_local.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file holds the server's bytes for video 1002, the media of item 2.
            out.write(StubServer.data().video(1002));
        }
        // The download record ties media 1002 to the local file name and URL; it is stored through
        // DownloadDbImpl before the detail opens, so the activity finds it when it starts.
        DownloadTask task = new DownloadTask();
        task.setMediaId(1002);
        task.setFileName(file.getName());
        task.setDownloadUrl("http://media.example/v/1002.mp4");
        task.setDownloadStatus(5);
        new DownloadDbImpl(RuntimeEnvironment.getApplication()).addDownloadTask(task);
        EnjoyVideoDetailActivity a = open("2");
        // The player gets the local file's path instead of the server URL.
        assertEquals(file.getPath(), shadowOf((VideoView) a.findViewById(R.id.video_view)).getVideoPath());
        // The download button shows the downloaded string instead of the plain label.
        assertEquals(a.getString(R.string.txt_downloaded), text(a, R.id.tv_add_download));
    }

    @Test
    public void aPlaybackErrorAsksTheServerForTheDevicesAddressAndReportsTheUrls() {
        EnjoyVideoDetailActivity a = open("1");
        // The error listener is called directly with MEDIA_ERROR_UNKNOWN, since no real playback
        // runs in the test.
        shadowOf((VideoView) a.findViewById(R.id.video_view)).getOnErrorListener()
                .onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Net.until keeps waiting until both log tags have at least one entry, so the reads of
        // index 0 below cannot fail on an empty list.
        Net.until(() -> !ShadowLog.getLogsForTag("IP").isEmpty() && !ShadowLog.getLogsForTag("EnjoyVideoDetailActivity").isEmpty());
        // The first IP log holds the device address as the server reports it, the loopback address
        // here.
        assertEquals("127.0.0.1", ShadowLog.getLogsForTag("IP").get(0).msg);
        assertTrue(ShadowLog.getLogsForTag("EnjoyVideoDetailActivity").get(0).msg.contains("http://media.example/v/1001.mp4"));
    }
}
