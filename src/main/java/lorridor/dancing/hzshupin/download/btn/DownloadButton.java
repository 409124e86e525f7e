/*
 * A TextView that works as the download control for one DownloadInfo, handing its label, icon and
 * click behaviour to a swappable DownloadButtonState. initBtn picks the starting state from the
 * DBUtils download record and the info's flags. Each state's constructor sets the text and top
 * icon. On a click the current state's action() runs, and it usually installs the next state
 * through setState; the external listener is called afterwards with the info. The info keeps a
 * back-reference to the button, which initBtn moves when the button is reused for a different
 * info.
 */
package lorridor.dancing.hzshupin.download.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadInfo;
import lorridor.dancing.hzshupin.download.utils.DownloadViewHolder;

public class DownloadButton extends TextView {

    private Context mContext;
    /**
     * Shared DBUtils singleton, used only to look up the download record for the info's video id.
     */
    private DBUtils mDBUtils;

    private DownloadInfo mInfo;
    /**
     * Current state. It is null until initBtn runs, and clicks skip the state step while it is
     * null.
     */
    private DownloadButtonState mState;
    /**
     * Optional external callback. It runs after the state's action, so it sees the button already
     * in its next state.
     */
    private DownloadButtonClickListener mListener;

    public interface DownloadButtonClickListener {
        void onDownloadButtonClick(DownloadInfo info);
    }

    public void setDownloadButtonClickListener(DownloadButtonClickListener listener) {
        mListener = listener;
    }


    public DownloadButton(Context context) {
        super(context);
        init(context);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end here. Outside code should use setDownloadButtonClickListener,
     * because a View keeps only one OnClickListener and calling setOnClickListener again would
     * replace this one.
     */
    private void init(Context context) {
        mContext = context;
        mDBUtils = DBUtils.getInstance(mContext);

        setOnClickListener(new ButtonClickListener());
    }

    /**
     * @param supportDelete            点击按钮支持删除功能。
     * @param displayDownloadingHint   是否显示下载状态提示文字
     * @param displayWhiteIcon 是否使用白色的按钮图标。
     */
    public void initBtn(DownloadInfo info, DownloadViewHolder holder, boolean supportDelete, boolean displayDownloadingHint, boolean displayWhiteIcon) {

        // When the button is reused for another info, the old info drops its link only if it still
        // points here. Another button that has since taken over that info keeps its link.
        if(mInfo != null){
            if(mInfo.getButton() == this){
                mInfo.setButton(null);
            }
        }
        mInfo = info;
        // info must not be null; this call would throw NullPointerException.
        mInfo.setButton(this);
        boolean videoIsInDownloadRecord = mDBUtils.videoIsInDownloadRecord(info.getVideoId());


        // Branch order matters. A finished record wins over the info's failed, downloading,
        // pausing and waiting flags. A record with none of these flags shows as paused.
        if (!videoIsInDownloadRecord) {
            mState = new DownloadTriggerState(mContext, mInfo, this, displayDownloadingHint, displayWhiteIcon);
        } else if (mDBUtils.isDownloadFinished(mInfo.getVideoId())) {
            // 判断是否支持删除视频。
            if(supportDelete){
                mState = new DownloadDeleteState(mContext, mInfo, this, displayDownloadingHint, displayWhiteIcon);
            }else{
                mState = new DownloadFinishedState(mContext, mInfo, this, displayWhiteIcon);
            }
        } else if (mInfo.isFailed()) {
            mState = new DownloadFailedState(mContext, mInfo, this, holder);
        } else if (mInfo.isDownloading()) {
            mState = new DownloadingState(mContext, mInfo, this, holder, displayDownloadingHint, displayWhiteIcon);
        } else if (mInfo.isPausing()) {
            mState = new DownloadPauseState(mContext, mInfo, this, holder, displayDownloadingHint, displayWhiteIcon);
        } else if (mInfo.isWaiting()) {
            mState = new DownloadWaitingState(mContext, mInfo, this, holder);
        } else {
            mState = new DownloadPauseState(mContext, mInfo, this, holder, displayDownloadingHint, displayWhiteIcon);
        }

        // Re-applies all three flags to whichever state was chosen. No constructor sets
        // supportDelete, and the failed and waiting constructors take neither display flag, so the
        // flags survive later transitions only because of this step.
        if (mState != null) {
            mState.setDisplayDownloadingHintText(displayDownloadingHint);
            mState.setDisplayWhiteIcon(displayWhiteIcon);
            mState.setSupportDelete(supportDelete);
        }

    }


    /**
     * Places the icon as the top compound drawable at its intrinsic size. The 0 values leave the
     * other sides empty.
     */
    public void setTextAndDrawable(String text, int drawableTopResId) {
        setText(text);
        setCompoundDrawablesWithIntrinsicBounds(0, drawableTopResId, 0, 0);
    }

    /**
     * Called by states from action(). It does not redraw, because the new state's constructor has
     * already set the text and icon.
     */
    public void setState(DownloadButtonState state) {
        mState = state;
    }

    public DownloadButtonState getState() {
        return mState;
    }

    public DownloadInfo getDownloadInfo() {
        return mInfo;
    }

    /**
     * Unlike initBtn, this only replaces the field; it moves neither the info's back-reference nor
     * the state.
     */
    public void setDownloadInfo(DownloadInfo info) {
        mInfo = info;
    }


    class ButtonClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (mState != null) {
                mState.action();
            }
            if (mListener != null) {
                mListener.onDownloadButtonClick(mInfo);
            }
        }
    }


}
