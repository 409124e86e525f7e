/*
 * State for a queued download. It shows a waiting label and icon with no white variant, and a
 * click does nothing. When a holder is given, any other info bound to it is first moved onto fresh
 * unattached views, so that info stops drawing into this holder. Then the current percentage is
 * shown and this info is bound to the holder.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadBoundProgressBar;
import lorridor.dancing.hzshupin.download.utils.DownloadBoundTextView;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadViewHolder;

/**
 * 等待中的状态。
 */
public class DownloadWaitingState extends DownloadButtonState {

    private DownloadInfo mInfo;
    private DownloadButton mButton;


    public DownloadWaitingState(Context context, DownloadInfo info, DownloadButton btn, DownloadViewHolder holder) {
        super(context, info);
        mInfo = info;
        mButton = btn;

        if (btn != null) {
            btn.setTextAndDrawable("等待中", R.drawable.ic_download_waiting);
        }

        if (holder != null) {

            // Handles a holder reused from another download. The previous info, and the infos
            // bound to the holder's progress bar and text views, are pointed at new views built
            // from the context, so their updates no longer reach this holder's views.
            if(holder.getBoundedDownloadInfo() != null){
                holder.getBoundedDownloadInfo().reBoundViewHolder(new DownloadViewHolder(new DownloadBoundProgressBar(context), new DownloadBoundTextView(context), new DownloadBoundTextView(context)));
                // 恢复默认
                holder.progressBar.getBoundDownloadInfo().reBoundProgressBar(new DownloadBoundProgressBar(context));
                holder.percentageView.getBoundDownloadInfo().reBoundPercentageView(new DownloadBoundTextView(context));
                holder.velocityView.getBoundDownloadInfo().reBoundPercentageView(new DownloadBoundTextView(context));
            }


            // Shows the current percentage with empty extra text before the info is bound.
            holder.updateProgress(mInfo.calculatePercentage(), "");
        }

        if(info != null){
            info.reBoundViewHolder(holder);
        }
    }


    /**
     * Left empty: a queued download cannot be paused or cancelled from the button.
     */
    @Override
    public void action() {

    }
}
