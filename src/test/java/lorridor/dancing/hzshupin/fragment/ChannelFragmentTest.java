/*
 * Tests for the channel tab MainActivity shows first, with content from the stub's album/home.
 * Each test opens a fresh MainActivity and inspects its texts, views, toasts and dialogs; next()
 * takes the intent the last tap started and checks both its target screen and data link. The tests
 * cover the auto-scrolling banner and card links, the one-time welcome popup driven by preferences
 * the splash saves, the offline error view against a saved copy of an earlier answer, odd channel
 * icons, and the server-error toast.
 */
package lorridor.dancing.hzshupin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.DancingListActivity;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.activity.MainActivity;
import lorridor.dancing.hzshupin.activity.SearchActivity;
import lorridor.dancing.hzshupin.activity.TeamInfoActivity;
import lorridor.dancing.hzshupin.activity.TeamListActivity;
import lorridor.dancing.hzshupin.view.autoscrollviewpager.AutoScrollViewPager;
import lorridor.dancing.hzshupin.view.dialog.HomeDialog;
import stubserver.Data;
import stubserver.StubServer;

/** The channel tab, MainActivity's start tab, against the server's album/home. */
@RunWith(RobolectricTestRunner.class)
public class ChannelFragmentTest {

    private Context app;

    @Before
    public void setUp() {
        Net.start();
        app = RuntimeEnvironment.getApplication();
    }

    private Activity openMain() {
        return Screens.open(new Intent(app, MainActivity.class));
    }

    private static Intent next(Class<?> screen, String link) {
        // Checks both component and data string, so a tap that opens the right screen with the
        // wrong link still fails.
        Intent intent = Screens.nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(link, intent.getDataString());
        return intent;
    }

    @Test
    public void showsTheServersBannersAndCardsAndOpensTheirLinks() {
        Activity main = openMain();

        AutoScrollViewPager banner = main.findViewById(R.id.scroll_pager);
        // One banner page per ref in the server's first home section.
        assertEquals(StubServer.data().home.get(0).refs.size(), banner.getAdapter().getCount());
        List<String> texts = Screens.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("舞蹈排行", "热门舞曲", "全部专辑", "推荐舞队", "西湖舞蹈队", "名师讲堂", "王老师", "小苹果 · 团队版")));

        // the banner turns by itself; a tap opens the page shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two idle seconds the pager has moved from page 0 to page 1 by itself.
        assertEquals(1, banner.getCurrentItem());
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same time and point make a tap rather than a drag, so the pager
        // treats it as a click on the page showing.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("最炫民族风 · 广场舞", next(EnjoyVideoDetailActivity.class, "tv.lorridor://nsvideo/video/detail?id=1").getStringExtra("title"));

        // The third child of linearlayout_content is the team section, the one whose "more" button
        // leads to TeamListActivity.
        ViewGroup teams = (ViewGroup) ((ViewGroup) main.findViewById(R.id.linearlayout_content)).getChildAt(2);
        teams.findViewById(R.id.btn_check_more).performClick();
        next(TeamListActivity.class, "tv.lorridor://nsvideo/board/team");
        ((ViewGroup) teams.findViewById(R.id.llyt_video_content_top)).getChildAt(0).performClick();
        // The first child of the team row opens team t1's home page.
        next(TeamInfoActivity.class, "tv.lorridor://nsvideo/team/home?id=t1");

        main.findViewById(R.id.et_search).performClick();
        next(SearchActivity.class, "tv.lorridor://nsvideo/search");
    }

    @Test
    public void welcomePopupShowsTheSavedImageOnceAndOpensItsLink() {
        // as the welcome screen saves the server's welcome
        SharedPreferences prefs = app.getSharedPreferences("tv.lorridor.xml", Context.MODE_PRIVATE);
        // The keys must match what the popup reads, including the uppercase URI in
        // welcome_img_URI.
        prefs.edit().putString("welcome_img_url", StubServer.data().welcome.image)
                .putString("welcome_img_URI", StubServer.data().welcome.url).putBoolean("welcome_change", true).commit();

        openMain();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof HomeDialog && popup.isShowing());
        popup.findViewById(R.id.dialog_home_image).performClick();
        next(DancingListActivity.class, StubServer.data().welcome.url);
        // Tapping the image closes the popup and clears welcome_change, which is what keeps it
        // from showing again.
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("welcome_change", true));

        // not again right after it was shown
        openMain();
        // Across both opens only one HomeDialog was ever shown, since welcome_change was already
        // cleared.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof HomeDialog).count());
    }

    @Test
    public void withoutTheServerShowsTheErrorViewOrTheSavedCopy() {
        // a route through a host that never resolves: the phone is offline
        String proxy = System.getProperty("http.proxyHost");
        // The reserved .invalid domain never resolves, so every request fails as if the phone were
        // offline.
        System.setProperty("http.proxyHost", "stub.invalid");
        try {
            Activity main = openMain();
            assertEquals(View.VISIBLE, main.findViewById(R.id.rlyt_blank).getVisibility());
            assertTrue(Screens.texts(main).contains(main.getString(R.string.error_net_work)));

            // One online open in between gives the tab a copy of the answer; the next offline open
            // must show that copy with a toast instead of the blank view.
            System.setProperty("http.proxyHost", proxy);
            openMain();
            System.setProperty("http.proxyHost", "stub.invalid");
            ShadowToast.reset();
            main = openMain();
            assertEquals(main.getString(R.string.error_net_work_dialog), ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, main.findViewById(R.id.rlyt_blank).getVisibility());
            assertTrue(Screens.texts(main).containsAll(List.of("舞蹈排行", "西湖舞蹈队")));
        } finally {
            System.setProperty("http.proxyHost", proxy);
        }
    }

    @Test
    public void channelIconsOverHttpsOrWithoutAnImageStillShowTheTab() {
        Data.Album rank = StubServer.data().album("rank"), songs = StubServer.data().album("songs");
        String rankImage = rank.image, songsImage = songs.image;
        // One icon over https and one with no image; both are restored in finally because the
        // stub's data is shared by every test.
        rank.image = "https://img.example/al/rank.png";
        songs.image = null;
        try {
            assertTrue(Screens.texts(openMain()).containsAll(List.of("舞蹈排行", "热门舞曲", "全部专辑")));
        } finally {
            rank.image = rankImage;
            songs.image = songsImage;
        }
    }

    @Test
    public void aServerErrorShowsTheServerErrorText() {
        // Failing album/home on the server must give the server-error toast, not the network-error
        // text of the offline test.
        StubServer.failing.add("album/home");
        try {
            Activity main = openMain();
            assertEquals(main.getString(R.string.error_net_work_server_error), ShadowToast.getTextOfLatestToast());
        } finally {
            StubServer.failing.clear();
        }
    }
}
