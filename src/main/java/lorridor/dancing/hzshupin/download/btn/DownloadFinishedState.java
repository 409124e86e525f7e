/*
 * Final state for a downloaded video when deletion is not offered. It shows a finished label with
 * a white or normal icon.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;

public class DownloadFinishedState extends DownloadButtonState {

    private DownloadInfo mInfo;
    private DownloadButton mButton;

    public DownloadFinishedState(Context context, DownloadInfo info, DownloadButton btn, boolean displayWhiteIcon) {
        super(context, info);
        mInfo = info;
        mButton = btn;
        mDisplayWhiteIcon = displayWhiteIcon;

        if (btn != null) {
            btn.setTextAndDrawable("已下载", displayWhiteIcon ? R.drawable.video_icon_finished_white : R.drawable.ic_downloaded);
        }
    }


    /**
     * Left empty, so a click only reaches the external listener.
     */
    @Override
    public void action() {

    }
}
