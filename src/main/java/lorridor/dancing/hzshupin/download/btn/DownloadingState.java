/*
 * State for an active download. It shows a downloading label only when the hint flag is set, and
 * otherwise empty text with the icon alone, which has a white variant. The holder gets the current
 * percentage with a connecting message, and the info is bound to it. A click pauses the download
 * and switches to the pause state with the same holder and flags.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadViewHolder;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * 视频正在下载的状态。
 */
public class DownloadingState extends DownloadButtonState {


    private DownloadButton mButton;
    private DownloadViewHolder mViewHolder;

    public DownloadingState(Context context, DownloadInfo info, DownloadButton btn,
            DownloadViewHolder holder, boolean displayDownloadingHintText, boolean displayWhiteIcon) {

        super(context, info);
        mDisplayDownloadingHintText = displayDownloadingHintText;
        mDisplayWhiteIcon = displayWhiteIcon;

        if (btn != null) {
            mButton = btn;
            btn.setTextAndDrawable(displayDownloadingHintText ? "下载中" : "",
                    displayWhiteIcon ? R.drawable.video_icon_downloading_white : R.drawable.ic_download);
        }

        if (holder != null) {
            mViewHolder = holder;
            holder.updateProgress(mInfo.calculatePercentage(), "正在连接...");
        }

        if (info != null) {
            info.reBoundViewHolder(holder);
        }

    }


    @Override
    public void action() {
        LorriDorLog.d("taltedor_dancing", "DownloadingState: 暂停下载.");


        // Pauses before the swap, so the pause state's constructor shows the percentage reached at
        // the moment of pausing.
        mInfo.pauseDownload();


        mButton.setState(new DownloadPauseState(mContext, mInfo, mButton, mViewHolder, mDisplayDownloadingHintText, mDisplayWhiteIcon));
    }

}
