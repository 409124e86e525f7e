/*
 * Tests that drive downloads end to end from EnjoyVideoDetailActivity: a tap on tv_add_download,
 * then polling the DownloadTask the manager stores for the media id (1001 behind item "1", 1002
 * behind item "2") until it reaches a status. StubServer.hold is a latch that keeps a response
 * open so a pause or exit lands mid-file; StubServer.corrupt makes served bytes fail the sha1
 * check; an unresolvable proxy host makes the media host unreachable. Results are checked against
 * the bytes on disk in the download cache dir and against the "my downloads" and downloading
 * screens. tearDown resets the stub's shared static state so one test's latch or corrupt ids never
 * reach the next.
 */
package lorridor.dancing.hzshupin.download.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.activity.MainActivity;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.Storage;
import stubserver.StubServer;

/** Downloads started from an item's detail screen, through the manager, the runnable and the database. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private Context app;

    @Before
    public void setUp() {
        Net.start();
        // Called after Net.start in every test, and again in the exit test before MainActivity
        // reopens.
        Net.freshDownloads();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        StubServer.corrupt.clear();
        if (StubServer.hold != null) {
            // Releasing a latch a test left held keeps a waiting server response from blocking
            // past the test.
            StubServer.hold.countDown();
            StubServer.hold = null;
        }
    }

    private Activity detail(String itemId) {
        // The detail screen is opened by its scheme link, the same link shape the channel tab's
        // banner starts for id=1.
        Uri link = Uri.parse("tv.lorridor://nsvideo/video/detail?id=" + itemId);
        return Screens.open(new Intent(Intent.ACTION_VIEW, link).setClass(app, EnjoyVideoDetailActivity.class));
    }

    private DownloadTask stored(int mediaId) {
        return DownloadManager.getInstance(app).getDownloadInfo(mediaId);
    }

    private int status(int mediaId) {
        DownloadTask task = stored(mediaId);
        // -1 when the manager holds no task for the id, so a poll keeps waiting instead of
        // throwing on null.
        return task == null ? -1 : task.getDownloadStatus();
    }

    private File file(DownloadTask task) {
        // The file is found by the task's own file name inside the download cache dir, where the
        // finished bytes are expected.
        return new File(Storage.getDownloadPath(app, Const.CACHE_DIR_DOWNLOAD), task.getFileName());
    }

    @Test
    public void downloadFromDetailEndsFinishedWithTheServersBytesAndShowsInMyDownloads() throws Exception {
        Activity detail = detail("1");
        detail.findViewById(R.id.tv_add_download).performClick();
        // The poll ends only when the stored task for media 1001 reads FINISHED.
        Net.until(() -> status(1001) == DownloadStatus.STATUS_FINISHED);

        DownloadTask task = stored(1001);
        assertArrayEquals(StubServer.data().video(1001), Files.readAllBytes(file(task).toPath()));
        // getChecksum true means the file matched the item's sha1; the false case is in
        // aFileWhoseSha1DiffersFromTheItemsEndsFailed.
        assertTrue(task.getChecksum());
        Activity mine = Screens.route(detail, SchemaConts.SCHEMA_MINE_DOWNLOAD);
        assertTrue(Screens.texts(mine).toString(), Screens.texts(mine).contains(StubServer.data().item("1").title));
    }

    @Test
    public void pausedOnTheDownloadingScreenAndResumedItEndsWithTheWholeFile() throws Exception {
        // Set before the click so the server's response waits on the latch and the task stays
        // RUNNING long enough to be paused.
        StubServer.hold = new CountDownLatch(1);
        Activity detail = detail("2");
        detail.findViewById(R.id.tv_add_download).performClick();
        Net.until(() -> status(1002) == DownloadStatus.STATUS_RUNNING);
        Activity mine = Screens.route(detail, SchemaConts.SCHEMA_MINE_DOWNLOAD);
        ((View) mine.findViewById(R.id.download_page_top_parent).getParent()).performClick();
        Activity downloading = Screens.open(Screens.nextStarted());
        TextView button = downloading.findViewById(R.id.downloading_list_item_btn_state);
        assertEquals("下载中", button.getText().toString());

        // The first click on a running row pauses it; only after that is the latch cleared and
        // released, so no later request waits on it.
        button.performClick();
        CountDownLatch held = StubServer.hold;
        StubServer.hold = null;
        held.countDown();
        DownloadTask task = DownloadManager.downloadingTasks.get(0);
        // A paused task is done once its worker thread reference is null; status and the short
        // file length are checked only after that.
        Net.until(() -> task.getCurrentThread() == null);
        assertEquals("已暂停", button.getText().toString());
        assertEquals(DownloadStatus.STATUS_STOPPED, status(1002));
        assertTrue(file(task).length() < StubServer.data().video(1002).length);

        // The second click resumes; the final file must equal the whole video, whatever part was
        // already on disk.
        button.performClick();
        Net.until(() -> status(1002) == DownloadStatus.STATUS_FINISHED);
        // Settled before reading the screen, which must by then show the empty-list text while the
        // manager's running list is empty.
        Net.settle();
        assertArrayEquals(StubServer.data().video(1002), Files.readAllBytes(file(task).toPath()));
        assertTrue(DownloadManager.downloadingTasks.isEmpty());
        assertTrue(Screens.texts(downloading).toString(), Screens.texts(downloading).contains("暂无下载任务"));
    }

    @Test
    public void pausedOnTheDetailScreenItIsNotDownloadedAndItsButtonResumesIt() throws Exception {
        StubServer.hold = new CountDownLatch(1);
        TextView button = detail("2").findViewById(R.id.tv_add_download);
        button.performClick();
        Net.until(() -> status(1002) == DownloadStatus.STATUS_RUNNING);
        // On the detail screen the same button both starts and pauses a download.
        button.performClick();
        CountDownLatch held = StubServer.hold;
        StubServer.hold = null;
        held.countDown();
        DownloadTask task = DownloadManager.downloadingTasks.get(0);
        Net.until(() -> task.getCurrentThread() == null);
        assertEquals(DownloadStatus.STATUS_STOPPED, status(1002));
        assertTrue(file(task).length() < StubServer.data().video(1002).length);

        Activity again = detail("2");
        button = again.findViewById(R.id.tv_add_download);
        // A stopped download must not be labelled "已下载", and the player still plays the remote
        // media URL rather than a local file.
        assertNotEquals("已下载", button.getText().toString());
        assertEquals("http://media.example/v/1002.mp4", shadowOf((VideoView) again.findViewById(R.id.video_view)).getVideoPath());
        button.performClick();
        Net.until(() -> status(1002) == DownloadStatus.STATUS_FINISHED);
        assertArrayEquals(StubServer.data().video(1002), Files.readAllBytes(file(task).toPath()));
    }

    @Test
    public void aMediaHostThatCannotBeReachedEndsFailedAndFreesItsThread() {
        Activity detail = detail("1");
        String proxy = System.getProperty("http.proxyHost");
        // The reserved .invalid domain never resolves, so every HTTP request through the proxy
        // fails.
        System.setProperty("http.proxyHost", "stub.invalid");
        try {
            detail.findViewById(R.id.tv_add_download).performClick();
            // The pool's private field is read reflectively so the test also demands that the
            // failed download's worker thread has returned.
            ThreadPoolExecutor pool = ReflectionHelpers.getField(DownloadManager.getInstance(app), "mDownloadThreadPool");
            Net.until(() -> status(1001) == DownloadStatus.STATUS_FAILED && pool.getActiveCount() == 0);
        } finally {
            System.setProperty("http.proxyHost", proxy);
        }
    }

    @Test
    public void aFileWhoseSha1DiffersFromTheItemsEndsFailed() {
        // Marking 1001 corrupt makes the stub serve bytes whose sha1 differs from the item's.
        StubServer.corrupt.add(1001);
        Activity detail = detail("1");
        detail.findViewById(R.id.tv_add_download).performClick();
        Net.until(() -> status(1001) == DownloadStatus.STATUS_FAILED);

        assertFalse(stored(1001).getChecksum());
        Activity mine = Screens.route(detail, SchemaConts.SCHEMA_MINE_DOWNLOAD);
        // A failed file must be absent from finished downloads and appear only on the downloading
        // screen, labelled "失败".
        assertFalse(Screens.texts(mine).contains(StubServer.data().item("1").title));
        ((View) mine.findViewById(R.id.download_page_top_parent).getParent()).performClick();
        Activity downloading = Screens.open(Screens.nextStarted());
        TextView button = downloading.findViewById(R.id.downloading_list_item_btn_state);
        assertEquals("失败", button.getText().toString());
    }

    @Test
    public void whatExitStoppedResumesWhenMainActivityStarts() throws Exception {
        StubServer.hold = new CountDownLatch(1);
        detail("2").findViewById(R.id.tv_add_download).performClick();
        Net.until(() -> status(1002) == DownloadStatus.STATUS_RUNNING);
        DownloadTask task = DownloadManager.downloadingTasks.get(0);
        // exit is called while the server still holds the response; the latch is released
        // afterwards so the worker can see the stop and end.
        DownloadManager.getInstance(app).exit();
        StubServer.hold.countDown();
        Net.until(() -> task.getCurrentThread() == null);
        assertEquals(DownloadStatus.STATUS_STOPPED, status(1002));

        // Downloads are reset between exit and a new MainActivity, whose start must resume what
        // exit stopped and finish the whole file.
        Net.freshDownloads();
        Screens.open(new Intent(app, MainActivity.class));
        Net.until(() -> status(1002) == DownloadStatus.STATUS_FINISHED);
        assertArrayEquals(StubServer.data().video(1002), Files.readAllBytes(file(task).toPath()));
    }
}
