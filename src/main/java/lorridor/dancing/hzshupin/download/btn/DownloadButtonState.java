/*
 * Base of the button states. It holds the context, the info, the DBUtils singleton and a
 * DownloadFileUtils bound to the download cache directory, plus three display flags that carry
 * over when one state creates the next. Subclasses draw the button in their constructor and
 * implement action() to do the click's work and install the next state.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;

import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.utils.Const;

public abstract class DownloadButtonState {

    protected Context	mContext;
    protected DownloadInfo mInfo;
    protected DBUtils mDBUtils;
    protected DownloadFileUtils mFileUtils;


    protected boolean mDisplayDownloadingHintText;
    protected boolean mDisplayWhiteIcon;
    protected boolean mSupportDelete;

    /**
     * The singletons are fetched here so every subclass can use them without passing them in.
     */
    public DownloadButtonState(Context context, DownloadInfo info){
        mContext = context;
        mInfo = info;
        mDBUtils = DBUtils.getInstance(context);
        mFileUtils = DownloadFileUtils.getInstance(context, Const.CACHE_DIR_DOWNLOAD);
    }

    public boolean isDisplayDownloadingHintText() {
        return mDisplayDownloadingHintText;
    }


    public boolean isDisplayWhiteIcon() {
        return mDisplayWhiteIcon;
    }


    public boolean isSupportDelete() {
        return mSupportDelete;
    }


    public void setDisplayDownloadingHintText(boolean mDisplayDownloadingHintText) {
        this.mDisplayDownloadingHintText = mDisplayDownloadingHintText;
    }

    public void setDisplayWhiteIcon(boolean mDisplayWhiteIcon) {
        this.mDisplayWhiteIcon = mDisplayWhiteIcon;
    }

    public void setSupportDelete(boolean mSupportDelete) {
        this.mSupportDelete = mSupportDelete;
    }

    /**
     * Invoked by DownloadButton on each click while this state is current.
     */
    public abstract void action();

}
