/*
 * Initial state when the video has no download record. A click first checks the network. A
 * connected Wi-Fi always allows the download. Without Wi-Fi, the user's cellular setting decides,
 * and if that is off a dialog offers to open SettingActivity. When the download is allowed, the
 * info is queued with DownloadManager and the button moves to the waiting state. The whole check
 * runs under a class-wide lock, so clicks on any trigger state are handled one at a time.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.activity.SettingActivity;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadManager;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.view.dialog.DefaultDialog;

/**
 * 无下载状态。
 */
public class DownloadTriggerState extends DownloadButtonState {

    private Context mContext;
    private DownloadButton mButton;

    public DownloadTriggerState(Context context, DownloadInfo info, DownloadButton btn, boolean displayDownloadingHintText, boolean displayWhiteIcon) {
        super(context, info);
        mContext = context;

        mDisplayDownloadingHintText = displayDownloadingHintText;
        mDisplayWhiteIcon = displayWhiteIcon;

        if(btn != null){
            mButton = btn;
            mButton.setTextAndDrawable("下载", displayWhiteIcon ? R.drawable.video_icon_download_white : R.drawable.ic_download);
        }
    }


    @Override
    public void action() {
        LorriDorLog.d("taltedor_dancing", "DownloadTriggerState: 触发下载。");

        // 检查是否可以下载。

        synchronized (DownloadTriggerState.class) {

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("videoId", mInfo != null ? mInfo.getVideoId() + "" : "");


            // Fetches the system ConnectivityManager to read the Wi-Fi network state.
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo(TYPE_WIFI) can return null on devices without wifi; the state is then
            // null and the cellular check runs.
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifiInfo != null ? wifiInfo.getState() : null;
            // Stays false when cellular download is refused. Then nothing is queued and the button
            // keeps this state, so the user must click again after changing the setting.
            boolean permitDownload = false;
            if (NetworkInfo.State.CONNECTED == wifiState) {
                // 无论何时，有WIFI网络就允许下载。
                permitDownload = true;
            } else {
                // 没有WIFI网络的时候。
                boolean enableCellularNetworkDownload = Utils.getEnableCellularNetworkDownload(mContext);
                // The dialog's confirm button opens SettingActivity, where the cellular setting
                // can be changed.
                if (!enableCellularNetworkDownload) {
                    // 用户没有允许蜂窝网下载
                    DefaultDialog.openDialog(mContext, R.string.download_disabled, R.string.download_disabled_content, R.string.account_setting, R.string.default_cancel, new DefaultDialog.OnConfirmListener() {
                        @Override
                        public void onConfirmed() {
                            // 跳转到APP设置界面。
                            Intent intent = new Intent(mContext, SettingActivity.class);
                            mContext.startActivity(intent);
                        }
                    },null);
                } else {
                    // 蜂窝网允许下载
                    permitDownload = true;
                }
            }


            if(permitDownload){
                // The task is queued before the state changes, so the waiting label only appears
                // once the task exists.
                DownloadManager.getInstance(mContext).addDownloadingTask(mInfo);

                // A null holder means no view gets bound here. The waiting constructor takes no
                // display flags, so they are copied on the next two lines for later transitions.
                DownloadWaitingState downloadWaitingState = new DownloadWaitingState(mContext, mInfo, mButton, null);
                downloadWaitingState.setDisplayWhiteIcon(mDisplayWhiteIcon);
                downloadWaitingState.setDisplayDownloadingHintText(mDisplayDownloadingHintText);
                mButton.setState(downloadWaitingState);
            }

        }
    }
}
