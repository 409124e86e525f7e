/*
 * A text button tied to one DownloadInfo. bind picks a DownloadButtonState from the download
 * database first and the info's runtime flags second. Each click goes to that state and then to an
 * optional OnDownloadClickListener. bind also registers the button on the info, and clears that
 * back-link on the previously bound info when it still points here, which matters when list rows
 * reuse buttons.
 */
package com.taltedor.dancing.module.download.btn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.taltedor.dancing.module.download.utils.DownloadActionCallback;
import com.taltedor.dancing.module.download.utils.DownloadInfo;
import com.taltedor.dancing.utils.db.DownloadDatabase;

/**
 * custom download button which can be used as any common button, manage status
 * by itself
 */
public class DownloadButton extends TextView {

  private Context context;

  private DownloadInfo downloadInfo;

  private DownloadButtonState state;

  private DownloadDatabase database;
  private OnDownloadClickListener clickListener;

  public void setDownloadButtonClickListener(OnDownloadClickListener clickListener) {
      this.clickListener = clickListener;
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
   * All three constructors end here, so every instance has the database handle and the internal
   * click listener however it was created.
   */
  private void init(Context context) {
    this.context = context;
    database = DownloadDatabase.getInstance(context);
    setOnClickListener(new ClickListener());
  }

  /**
   * A null info throws at once, because setDownloadButton is called on it before any check.
   * isSaved decides between the saved and paused states for downloaded videos, and all three flags
   * are also pushed onto the chosen state at the end.
   */
  public void bind(DownloadInfo info, DownloadActionCallback callback, boolean isSaved, boolean isInDownloading, boolean showCheckBox) {
      // The old info's back-link is cleared only when it still names this button, so an info
      // already rebound to another button keeps that newer link.
      if (downloadInfo != null && downloadInfo.getDownloadButton() == this) {
          downloadInfo.setDownloadButton((DownloadButton) null);
      }

      this.downloadInfo = info;
      downloadInfo.setDownloadButton(this);

      // Order matters: the database is checked before the runtime flags, so a recorded and
      // downloaded video never falls to the failed or downloading branches. If no branch matches,
      // the recorded video shows as paused.
      if (!database.contains(info.getVid())) {
          state = new DownloadNewState(context, downloadInfo, this, isInDownloading, showCheckBox);
      } else if (database.isDownloaded(downloadInfo.getVid())) {
          if (isSaved) {
              state = new DownloadSavedState(context, downloadInfo, this, isInDownloading, showCheckBox);
          } else {
              state = new DownloadPausedState(context, downloadInfo, this, showCheckBox);
          }
      } else if (downloadInfo.isFailed()) {
          state = new DownloadFailedState(context, downloadInfo, this, callback);
      } else if (downloadInfo.isDownloading()) {
          state = new DownloadingState(context, downloadInfo, this, callback, isInDownloading, showCheckBox);
      } else if (downloadInfo.isPreparing()) {
          state = new DownloadPreparingState(context, downloadInfo, this, callback, isInDownloading, showCheckBox);
      } else if (downloadInfo.isFinished()) {
          state = new DownloadFinishedState(context, downloadInfo,this, callback);
      } else {
          state = new DownloadPausedState(context, downloadInfo, this, showCheckBox);
      }

      // Every branch above assigns a new state, so this block always runs. It gives the three
      // flags even to states whose constructors did not take them, such as the failed and finished
      // states.
      if (state != null) {
          state.setInDownloading(isInDownloading);
          state.setShowCheckBox(showCheckBox);
          state.setSaved(isSaved);
      }
  }

  /**
   * img is a drawable resource id placed above the text; the zeros leave the left, right and
   * bottom sides empty.
   */
  public void setLabel(String label, int img) {
    setText(label);
    setCompoundDrawablesWithIntrinsicBounds(0, img, 0, 0);
  }

  public void setState(DownloadButtonState state) {
    this.state = state;
  }

  public DownloadButtonState getState() {
    return state;
  }

  public DownloadInfo getDownloadInfo() {
      return downloadInfo;
  }

  /**
   * Unlike bind, this neither registers the button on the info nor chooses a new state.
   */
  public void setDownloadInfo(DownloadInfo info) {
      this.downloadInfo = info;
  }

  class ClickListener implements OnClickListener {
    @Override
    public void onClick(View v) {
      if (state != null) {
        state.onClick();
      }
      if (clickListener != null) {
    	  clickListener.onDownloadClick(downloadInfo);
      }
    }
  }

  public interface OnDownloadClickListener {
      public void onDownloadClick(DownloadInfo downloadInfo);
  }

}
