/*
 * A ProgressBar that holds a reference to a DownloadInfo, so code holding the view can get back
 * the download it was bound to. The three constructors only forward to the platform ones.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownloadBoundProgressBar extends ProgressBar {

    private DownloadInfo mInfo;

    public DownloadBoundProgressBar(Context context) {
        super(context);
    }

    public DownloadBoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBoundDownloadInfo(DownloadInfo info) {
        mInfo = info;
    }

    public DownloadInfo getBoundDownloadInfo() {
        return mInfo;
    }

}
