/*
 * Robolectric tests of the lesson 3 screen opened from its link: the detail texts, paging of its
 * video list, signing in to practise, practising with a download's media id, reporting a finished
 * practice and its rating, and failing over between media nodes. ShadowMediaPlayer is told about
 * both node URLs so the shared RetryableMediaPlayer can prepare them. The helpers open screens,
 * sign in, wait on the main looper and read the server's log. tearDown releases the player
 * singleton so each test starts with a new one.
 */
package lorridor.dancing.hzshupin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.model.SummaryModel;
import lorridor.dancing.hzshupin.playback.LessonVideoActivity;
import lorridor.dancing.hzshupin.playback.RetryableMediaPlayer;
import lorridor.dancing.hzshupin.schema.SchemaManager;
import stubserver.Data;
import stubserver.StubServer;

/** Lesson 3 from its link: the detail, its video list, practising it and rating the practice. */
@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    /**
     * Two URLs for the same media; the failover test expects NODE1 first and NODE2 after an error.
     */
    private static final String NODE1 = "http://media.example/v/1003.mp4", NODE2 = "http://media2.example/v/1003.mp4";

    @Before
    public void setUp() {
        Net.start();
        // MediaInfo(5000, 100) gives a 5000 ms duration and a 100 ms preparation delay, which
        // idle(300) and idle(6000) below are sized to.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NODE1), new ShadowMediaPlayer.MediaInfo(5000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NODE2), new ShadowMediaPlayer.MediaInfo(5000, 100));
    }

    @After
    public void tearDown() {
        // The player is a process-wide singleton, so without this release the next test would
        // inherit its state.
        RetryableMediaPlayer.releaseInstance();
    }

    private static LessonActivity openLesson() {
        return openLesson(null);
    }

    /** Follows the lesson's link with the extras bundle, as the download list does with the media id. */
    private static LessonActivity openLesson(Bundle extras) {
        // the app follows links from its activities; the application context needs a new task
        Context from = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        };
        SchemaManager.getInstance().naviActivity(from, "tv.lorridor://nsvideo/lesson/detail?id=3", extras);
        return Screens.open(Screens.nextStarted());
    }

    /** Signs in on the login screen that the intent opens; returns the finished screen. */
    private static LoginActivity signIn(Intent login, String account, String password) {
        LoginActivity screen = Screens.open(login);
        ((EditText) screen.findViewById(R.id.et_login_phone)).setText(account);
        ((EditText) screen.findViewById(R.id.et_login_pwd)).setText(password);
        screen.findViewById(R.id.btn_login_login).performClick();
        Net.settle();
        return screen;
    }

    /** Clicks practise on the lesson (signed in) and opens the player; returns it once prepared. */
    private static LessonVideoActivity practise(LessonActivity lesson) {
        lesson.findViewById(R.id.btn_practice).performClick();
        LessonVideoActivity player = Screens.open(Screens.nextStarted());
        // 300 ms covers the 100 ms preparation delay, so the player is prepared when this returns.
        idle(300);
        return player;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ShadowMediaPlayer media() {
        // The shared instance is cast to MediaPlayer to reach its shadow.
        return shadowOf((MediaPlayer) RetryableMediaPlayer.getInstance());
    }

    /** The server's last log entry of the kind. */
    private static Map<String, String> logged(String kind) {
        List<Map<String, String>> log = StubServer.data().log;
        for (int i = log.size() - 1; i >= 0; i--) {
            if (kind.equals(log.get(i).get("kind"))) {
                return log.get(i);
            }
        }
        return null;
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsTheServersLessonAndItsVideoListPages() {
        Data data = StubServer.data();
        // Takes a new id and adds the comment while holding the data object's lock.
        synchronized (data) {
            Data.Comment comment = new Data.Comment();
            comment.commentId = data.nextId();
            comment.item = "3";
            comment.user = "u1";
            comment.text = "跟着练了三遍";
            data.comments.add(comment);
        }
        LessonActivity lesson = openLesson();

        List<String> texts = Screens.texts(lesson);
        assertTrue(texts.toString(), texts.containsAll(List.of("最炫民族风 · 分解教学", "王老师", data.item("3").attenderCount + "人在练", "下载",
                data.item("1").title, data.item("101").title, data.item("102").title, "跟着练了三遍")));

        lesson.findViewById(R.id.btn_check_more).performClick();
        LessonVideoListActivity list = Screens.open(Screens.nextStarted());
        assertEquals("tv.lorridor://nsvideo/teach/list?id=3", list.getIntent().getDataString());
        PullToRefreshListView pull = list.findViewById(R.id.listview_content);
        ListView rows = pull.getRefreshableView();
        // Cumulative data rows after each load: 15, then 30, then 37 once a page of 7 arrives; the
        // last scroll loads nothing more.
        int[] expected = {15, 30, 37};
        for (int page = 0; page < expected.length; page++) {
            // Header and footer rows are subtracted so only data rows are counted.
            assertEquals(expected[page], rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
            // the user scrolls to the end of the list and lets go
            rows.setSelection(rows.getAdapter().getCount() - 1);
            // Settles once after the selection and again after the idle scroll, which is when the
            // next page is requested.
            Net.settle();
            pull.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            Net.settle();
        }
        // With one header row, adapter position 37 holds video index 36, the 37th of the lesson.
        assertEquals(data.item(data.item("3").videos.get(36)).title, ((SummaryModel) rows.getAdapter().getItem(37)).name);
    }

    @Test
    public void practisingAsksForSignInThenPlaysTheLessonsVideo() {
        LessonActivity lesson = openLesson();
        lesson.findViewById(R.id.btn_practice).performClick();
        // Practising while signed out opens LoginActivity for a result, with request code 5.
        ShadowActivity.IntentForResult login = shadowOf(lesson).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(5, login.requestCode);

        LoginActivity signedIn = signIn(login.intent, "dancer", "dance123");
        // The result is delivered to the lesson by hand, as the framework would on return.
        shadowOf(lesson).receiveResult(login.intent, shadowOf(signedIn).getResultCode(), shadowOf(signedIn).getResultIntent());
        Net.settle();
        assertTrue(Screens.texts(lesson).contains("开始第1次练习"));

        LessonVideoActivity player = practise(lesson);
        assertEquals(DataSource.toDataSource(NODE1), media().getDataSource());
        assertTrue(RetryableMediaPlayer.getInstance().isPlaying());
        // the media controller follows the lesson's chapters and pauses the player
        assertEquals("最炫民族风入门课（热身）", shown(player, R.id.video_textview_titlebase));
        player.findViewById(R.id.tv_image_pause_indicator).performClick();
        assertEquals(false, RetryableMediaPlayer.getInstance().isPlaying());
    }

    @Test
    public void aLessonOpenedFromTheDownloadListPractisesWithItsMediaId() {
        Screens.signIn("dancer", "dance123");
        Bundle fromDownloads = new Bundle();
        // The download list passes the media id in the extras under "id"; the test checks that it
        // reaches the player's intent.
        fromDownloads.putInt("id", 1003);
        LessonVideoActivity player = practise(openLesson(fromDownloads));
        assertEquals(1003, player.getIntent().getIntExtra("id", -1));
        assertEquals(DataSource.toDataSource(NODE1), media().getDataSource());
    }

    @Test
    public void aFinishedPracticesRatingAndReportReachTheServer() {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "newbie", "newbie123");
        int attenders = StubServer.data().item("3").attenderCount;
        LessonActivity lesson = openLesson();
        LessonVideoActivity player = practise(lesson);
        // 6000 ms passes the 5000 ms duration, so playback completes and the finish screen
        // appears.
        idle(6000);
        assertTrue(Screens.texts(player).contains("完成第一次练习"));

        // a rating must be chosen first
        player.findViewById(R.id.practice_next).performClick();
        // Without a chosen feeling, next leaves the "下一步" step showing.
        assertTrue(Screens.texts(player).contains("下一步"));
        player.findViewById(R.id.practice_feeling_medium).performClick();
        player.findViewById(R.id.practice_next).performClick();
        player.findViewById(R.id.practice_feeling_high).performClick();
        player.findViewById(R.id.practice_finish).performClick();
        Net.settle();
        assertTrue(player.isFinishing());

        Map<String, String> report = new HashMap<>(logged("report"));
        // The duration varies from run to run, so it is checked only to be positive and removed
        // before the exact comparison.
        assertTrue(Integer.parseInt(report.remove("duration")) > 0);
        assertEquals(Map.of("kind", "report", "uid", "10003", "itemId", "3", "learnCount", "1", "finished", "1", "position", "5000"), report);
        // The medium feeling chosen on the first step and the high one on the second are logged as
        // rating 2 and score 3.
        assertEquals(Map.of("kind", "rating", "uid", "10003", "itemId", "3", "rating", "2", "score", "3", "tweet", "false"), logged("rating"));

        // Returns the player's result to the lesson, which then shows the second practice.
        shadowOf(lesson).receiveResult(player.getIntent(), shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        assertTrue(Screens.texts(lesson).contains("开始第2次练习"));
        // A newly opened lesson shows one more attender than before.
        assertTrue(Screens.texts(openLesson()).containsAll(List.of((attenders + 1) + "人在练", "开始第2次练习")));
    }

    @Test
    public void aFailingNodeIsRetriedOnTheNextAndTheLastFailureIsProbed() {
        signIn(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class), "teacher", "teach123");
        LessonVideoActivity player = practise(openLesson());

        // An error on NODE1 makes the player switch to NODE2 and prepare it again.
        media().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        assertEquals(DataSource.toDataSource(NODE2), media().getDataSource());
        idle(300);
        assertTrue(RetryableMediaPlayer.getInstance().isPlaying());

        // A second error on the last node triggers a probe, whose report is logged under the
        // "test----------" tag; Net.until waits for that entry.
        media().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, -1004);
        Net.until(() -> !ShadowLog.getLogsForTag("test----------").isEmpty());
        String report = ShadowLog.getLogsForTag("test----------").get(0).msg;
        assertTrue(report, report.contains("IP:127.0.0.1") && report.contains("msg:未获取到VIA"));
    }
}
