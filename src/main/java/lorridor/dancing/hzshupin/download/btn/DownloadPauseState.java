/*
 * State for a paused or unfinished download. It shows a paused label with a white or normal icon
 * and pushes the current percentage to the holder. A click resumes the download and switches to
 * the downloading state, passing on the holder and the display flags.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadViewHolder;
import lorridor.dancing.hzshupin.utils.LorriDorLog;

/**
 * 视频暂停下载的状态。
 */
public class DownloadPauseState extends DownloadButtonState {

    private DownloadButton mButton;
    private DownloadViewHolder mViewHolder;


    public DownloadPauseState(Context context, DownloadInfo info, DownloadButton btn, DownloadViewHolder holder, boolean displayDownloadingHint, boolean displayWhiteIcon) {
        super(context, info);

        mDisplayDownloadingHintText = displayDownloadingHint;
        mDisplayWhiteIcon = displayWhiteIcon;

        if (btn != null) {
            mButton = btn;

            mButton.setTextAndDrawable("暂停中", displayWhiteIcon ? R.drawable.video_icon_pause_white : R.drawable.ic_download_pause);
        }

        if (holder != null) {
            mViewHolder = holder;
            mViewHolder.updateProgress(mInfo.calculatePercentage(), "");
        }

        // mViewHolder stays null when no holder was given, and in that case null is what gets
        // bound.
        info.reBoundViewHolder(mViewHolder);
    }

    @Override
    public void action() {
        LorriDorLog.d("taltedor_dancing", "DownloadPauseState: 继续下载.");


        // Starts the download before the state is swapped, so the new state's constructor reads
        // progress from a download that is already running.
        mInfo.startDownload(mViewHolder);

        mButton.setState(new DownloadingState(mContext, mInfo, mButton, mViewHolder, mDisplayDownloadingHintText, mDisplayWhiteIcon));
    }
}
