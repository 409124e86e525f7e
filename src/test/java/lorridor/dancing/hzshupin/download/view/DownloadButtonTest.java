/*
 * Checks that on a mobile network the detail screen's download button follows the cellular
 * download setting. With the setting not enabled, a click stores no task and shows a dialog whose
 * confirm button opens SettingActivity. After the setting is saved as enabled, the same click
 * downloads media 1001 until it is finished.
 */
package lorridor.dancing.hzshupin.download.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import lorridor.dancing.hzshupin.Net;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.Screens;
import lorridor.dancing.hzshupin.activity.EnjoyVideoDetailActivity;
import lorridor.dancing.hzshupin.activity.SettingActivity;
import lorridor.dancing.hzshupin.download.manage.DownloadManager;
import lorridor.dancing.hzshupin.download.manage.DownloadStatus;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.utils.Utils;

/** The detail screen's download button on a mobile network. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonTest {

    private Context app;

    @Before
    public void setUp() {
        Net.start();
        Net.freshDownloads();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void onAMobileNetworkTheUsersCellularSettingDecides() {
        Activity detail = Screens.open(new Intent(Intent.ACTION_VIEW, Uri.parse("tv.lorridor://nsvideo/video/detail?id=1"))
                .setClass(app, EnjoyVideoDetailActivity.class));
        // Builds a connected network of the mobile type. Setting it as active makes the
        // connectivity service report a mobile connection to the app.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);

        detail.findViewById(R.id.tv_add_download).performClick();
        Net.settle();
        // No task may be stored yet: the click has to stop at the dialog before any download
        // begins.
        assertNull(DownloadManager.getInstance(app).getDownloadInfo(1001));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_btn_submit).performClick();
        assertEquals(SettingActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        // With cellular downloads enabled, the second click must go through. Net.until waits for
        // the stored task to reach the finished status.
        Utils.saveEnableCellularNetworkDownload(app, true);
        detail.findViewById(R.id.tv_add_download).performClick();
        Net.until(() -> {
            DownloadTask task = DownloadManager.getInstance(app).getDownloadInfo(1001);
            return task != null && task.getDownloadStatus() == DownloadStatus.STATUS_FINISHED;
        });
    }
}
