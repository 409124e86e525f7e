/*
 * State for a finished download on screens that allow deletion. The button shows a delete label
 * and icon with no white variant. A click removes the downloaded record through DownloadManager
 * and returns the button to the trigger state, keeping the display flags.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadManager;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * 在支持下载删除的界面中的按钮。
 */
public class DownloadDeleteState extends DownloadButtonState {


    private Context mContext;
    private DownloadInfo mInfo;
    private DownloadButton mButton;

    public DownloadDeleteState(Context context, DownloadInfo info, DownloadButton btn, boolean displayDownloadingHintText, boolean displayWhiteIcon) {
        super(context, info);
        mContext = context;
        mInfo = info;
        mButton = btn;

        mDisplayDownloadingHintText = displayDownloadingHintText;
        mDisplayWhiteIcon = displayWhiteIcon;

        // 设置按钮显示的状态。
        if(mButton != null){
            mButton.setTextAndDrawable("删除视频", R.drawable.video_icon_delete);
        }
    }


    @Override
    public void action() {
        if (mInfo != null) {
            LorriDorLog.d("taltedor_dancing", "DownloadFinishedState: 删除视频.");
            DownloadManager.getInstance(mContext).removeDownloadedInfo(mInfo.getVideoId());

            // The trigger state's constructor redraws the button with the plain download label, so
            // it can be downloaded again.
            mButton.setState(new DownloadTriggerState(mContext, mInfo, mButton, mDisplayDownloadingHintText, mDisplayWhiteIcon));
        }
    }
}
