/*
 * State after a failed download. It shows a failure label, pushes the current percentage with
 * empty extra text to the holder, and binds the info to that holder. A click restarts the download
 * with the same holder and switches to the downloading state.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadViewHolder;

public class DownloadFailedState extends DownloadButtonState {

    private DownloadViewHolder mViewHolder;
    private DownloadButton mButton;

    public DownloadFailedState(Context context, DownloadInfo info, DownloadButton btn, DownloadViewHolder holder) {
        super(context, info);
        mViewHolder = holder;

        if (btn != null) {
            mButton = btn;
            mButton.setTextAndDrawable("失败", R.drawable.ic_download_fail);
        }

        if (holder != null) {
            holder.updateProgress(mInfo.calculatePercentage(), "");
        }

        // Binds the info to this holder so later progress updates draw into it.
        info.reBoundViewHolder(holder);
    }


    @Override
    public void action() {
        mInfo.startDownload(mViewHolder);
        mButton.setState(new DownloadingState(mContext, mInfo, mButton, mViewHolder, mDisplayDownloadingHintText, mDisplayWhiteIcon));
    }

}
