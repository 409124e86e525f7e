/*
 * A TextView that holds a bound DownloadInfo, so code holding the view can get back the download
 * it shows. The constructors only forward to the platform ones.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DownloadBoundTextView extends TextView {

    private DownloadInfo mInfo;

    public DownloadBoundTextView(Context context) {
        super(context);
    }

    public DownloadBoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadBoundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBoundDownloadInfo(DownloadInfo info) {
        mInfo = info;
    }

    public DownloadInfo getBoundDownloadInfo() {
        return mInfo;
    }
}
