/*
 * Writes a finished task for media 1001 through the old DownloadDbImpl, opens the old
 * DownloadManageActivity and runs its DBUtils query. The engine in use must still list exactly one
 * downloaded video afterwards.
 */
package lorridor.dancing.hzshupin.download.manage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.download.dao.DownloadDbImpl;
import lorridor.dancing.hzshupin.download.db.DBUtils;

/** The old engine's manage screen beside the downloads of the engine in use. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManageActivityTest {

    @Before
    public void setUp() {
        Net.start();
        Net.freshDownloads();
        // Clears the DBUtils singleton so getInstance builds a fresh one for this test's
        // application, rather than reusing an instance from an earlier test.
        ReflectionHelpers.setStaticField(DBUtils.class, "uniqueDBUtils", null);
    }

    @Test
    public void theOldEnginesDatabaseLeavesTheEngineInUseItsOwn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DownloadTask task = new DownloadTask();
        task.setMediaId(1001);
        task.setDownloadUrl("http://media.example/v/1001.mp4");
        task.setDownloadStatus(DownloadStatus.STATUS_FINISHED);
        new DownloadDbImpl(app).addDownloadTask(task);

        Robolectric.setupActivity(DownloadManageActivity.class);
        // The cursor is closed at once, because the query only has to run against the shared
        // storage.
        DBUtils.getInstance(app).getDownloadedVideos().close();
        assertEquals(1, DownloadManager.getInstance(app).getDownloadedList().size());
    }
}
