/*
 * Tests the downloads list, its downloading screen and the edit screen using real downloads of
 * item 1, which DownloadManager stores under media id 1001. Each test starts the download from the
 * video detail screen and waits for the stored task to reach a status. It then routes to the
 * downloads link and checks playback, deleting file and row, or pausing all. The second test sets
 * StubServer.hold so the task can be seen while it is still running.
 */
package lorridor.dancing.hzshupin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadStatus;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.schema.SchemaConts;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.Storage;
import stubserver.StubServer;

/** My downloads (tv.lorridor://nsuser/minedownload), its downloading screen and that screen's edit screen. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    /**
     * Detail link of item 1. The intent that plays the download must carry this same link.
     */
    private static final String LINK = "tv.lorridor://nsvideo/video/detail?id=1";
    private Context app;

    @Before
    public void setUp() {
        Net.start();
        Net.freshDownloads();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Releases and clears the latch even when a test fails midway, so no download thread stays
        // blocked on it and later tests start without a hold.
        if (StubServer.hold != null) {
            StubServer.hold.countDown();
            StubServer.hold = null;
        }
    }

    /** Item 1's detail screen after a tap on its download button. */
    private Activity downloadItem1() {
        Activity detail = Screens.open(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK)).setClass(app, EnjoyVideoDetailActivity.class));
        detail.findViewById(R.id.tv_add_download).performClick();
        return detail;
    }

    /**
     * Looks up the stored task for media 1001. The delete assertions expect null once the task is
     * gone.
     */
    private DownloadTask stored() {
        return DownloadManager.getInstance(app).getDownloadInfo(1001);
    }

    /**
     * Rebuilds the file path from the download directory and the task's file name. The file can
     * then be checked after the stored row is deleted.
     */
    private File file(DownloadTask task) {
        return new File(Storage.getDownloadPath(app, Const.CACHE_DIR_DOWNLOAD), task.getFileName());
    }

    /**
     * Taps submit on the most recent dialog, then settles network work so the deletion has
     * finished before the assertions run.
     */
    private void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_submit).performClick();
        Net.settle();
    }

    @Test
    public void aDownloadedVideoPlaysThroughItsLinkAndDeletingItRemovesFileAndRow() {
        Activity detail = downloadItem1();
        // Waits for the download to finish before the downloads screen is opened, so the item
        // appears in the downloaded list.
        Net.until(() -> stored() != null && stored().getDownloadStatus() == DownloadStatus.STATUS_FINISHED);
        File file = file(stored());
        Activity mine = Screens.route(detail, SchemaConts.SCHEMA_MINE_DOWNLOAD);

        // Playing a downloaded item must start the detail link with the media id and file name as
        // extras. The opened screen must show item 1's title.
        mine.findViewById(R.id.downloaded_list_item_clicklayout).performClick();
        Intent play = Screens.nextStarted();
        assertEquals(LINK, play.getDataString());
        assertEquals(1001, play.getIntExtra("id", -1));
        assertEquals(file.getName(), play.getStringExtra("name"));
        assertTrue(Screens.texts(Screens.open(play)).contains(StubServer.data().item("1").title));

        // Delete asks for confirmation. After it, the file, the stored task and the list row must
        // all be gone, and the empty-state text must show.
        mine.findViewById(R.id.downloaded_list_item_delete).performClick();
        confirm();
        assertFalse(file.exists());
        assertNull(stored());
        assertTrue(Screens.texts(mine).contains("暂无缓存视频"));
    }

    @Test
    public void theEditScreenPausesAllAndDeletesTheSelectedRunningTask() {
        StubServer.hold = new CountDownLatch(1);
        Activity detail = downloadItem1();
        Net.until(() -> stored() != null && stored().getDownloadStatus() == DownloadStatus.STATUS_RUNNING);
        // Captured while the task is running, so the same object can be watched after the edit
        // screen pauses it.
        DownloadTask task = DownloadManager.downloadingTasks.get(0);
        Activity mine = Screens.route(detail, SchemaConts.SCHEMA_MINE_DOWNLOAD);
        ((View) mine.findViewById(R.id.download_page_top_parent).getParent()).performClick();
        Activity downloading = Screens.open(Screens.nextStarted());
        downloading.findViewById(R.id.tv_title_right).performClick();
        Activity edit = Screens.open(Screens.nextStarted());
        // Opening the edit screen is expected to pause all tasks. Releasing the latch lets the
        // blocked transfer continue until it stops; once the task's thread is cleared, the stored
        // status must be stopped.
        StubServer.hold.countDown();
        Net.until(() -> task.getCurrentThread() == null);
        assertEquals(DownloadStatus.STATUS_STOPPED, stored().getDownloadStatus());

        // Selects the only row, then deletes it with confirmation. The stored task, its file and
        // the in-memory list of downloading tasks must all end up empty.
        edit.findViewById(R.id.download_manage_list_item_clicklayout).performClick();
        edit.findViewById(R.id.download_manage_btn_delete).performClick();
        confirm();
        assertNull(stored());
        assertFalse(file(task).exists());
        assertTrue(DownloadManager.downloadingTasks.isEmpty());
    }
}
