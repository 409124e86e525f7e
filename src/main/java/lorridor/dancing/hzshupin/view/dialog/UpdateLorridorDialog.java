package lorridor.dancing.hzshupin.view.dialog;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import lorridor.dancing.hzshupin.R;

/**
 * Full-screen popup, shown from the constructor, that downloads the new APK with the system
 * download manager, shows its progress and opens the installer once it is done. The user may
 * instead download the APK in the browser. The popup takes no key events, so the activity's back
 * key handling still runs.
 */
public class UpdateLorridorDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Told when the user chose to download the APK in the browser.
     */
    public interface NewApkDownloadInterface {
        void userDownload();
    }

    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final long POLL_INTERVAL = 500;

    /**
     * While true the download goes on and the finished APK is installed; once set false the
     * download is dropped.
     */
    public boolean installTag = true;

    private Activity mActivity;
    private String mDownloadUrl;
    private DownloadManager mDownloadManager;
    private long mDownloadId;
    private ProgressBar mProgressBar;
    /**
     * Created on the constructing thread; the polling runs on that thread's looper.
     */
    private Handler mHandler = new Handler();
    private NewApkDownloadInterface mNewApkDownloadInterface;

    public UpdateLorridorDialog(Activity activity, View parent, String downloadUrl) {
        super(activity);
        mActivity = activity;
        mDownloadUrl = downloadUrl;
        View view = View.inflate(activity, R.layout.update_lorridor_dialog, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_update_lorridor);
        view.findViewById(R.id.btn_update_lorridor_browser).setOnClickListener(this);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setContentView(view);
        // The popup is shown before the download is queued.
        showAtLocation(parent, Gravity.CENTER, 0, 0);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        request.setMimeType(APK_MIME_TYPE);
        // Always the same name in the app's external files Downloads folder.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        mDownloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // This id selects the download in every later query and in the removal.
        mDownloadId = mDownloadManager.enqueue(request);
        // The first check comes one interval after queueing.
        mHandler.postDelayed(mPollRunnable, POLL_INTERVAL);
    }

    public void setNewApkDownloadInterface(NewApkDownloadInterface newApkDownloadInterface) {
        this.mNewApkDownloadInterface = newApkDownloadInterface;
    }

    @Override
    public void onClick(View v) {
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadUrl)));
        if (mNewApkDownloadInterface != null) {
            mNewApkDownloadInterface.userDownload();
        }
        dismiss();
    }

    /**
     * Follows the download: shows its progress, installs the APK when it succeeded and closes the
     * popup when it ended.
     */
    private final Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Read at the next check, up to 500 ms later. Dismissing the popup does not stop the
            // polling; only this flag or an end state does.
            if (!installTag) {
                mDownloadManager.remove(mDownloadId);
                return;
            }
            Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(mDownloadId));
            try {
                // No row: the download was cancelled from the notification.
                if (!cursor.moveToFirst()) {
                    dismiss();
                    return;
                }
                long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                long done = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // The total is -1 until the size is known; the guard also avoids dividing by zero.
                // 3 MB of 12 MB shows 25.
                if (total > 0) {
                    mProgressBar.setProgress((int) (done * 100 / total));
                }
                switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Before Android 7 the installer only opens file uris.
                        Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? mDownloadManager.getUriForDownloadedFile(mDownloadId)
                                : Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(apkUri, APK_MIME_TYPE);
                        // The read grant lets the installer open the content uri used from Android
                        // 7 on.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        mActivity.startActivity(intent);
                        dismiss();
                        return;
                    case DownloadManager.STATUS_FAILED:
                        Toast.makeText(mActivity, R.string.update_lorridor_failed, Toast.LENGTH_SHORT).show();
                        dismiss();
                        return;
                }
            } finally {
                // Closed before the next check is posted.
                cursor.close();
            }
            // Any other status, such as pending, running or paused, is checked again after the
            // interval.
            mHandler.postDelayed(this, POLL_INTERVAL);
        }
    };
}
