/*
 * A ProgressBar that holds a reference to one DownloadInfo, so code holding the view can read back
 * which download it was last set to. The three constructors only pass through to ProgressBar. The
 * reference starts null and changes only through setBoundDownloadInfo.
 */
package com.taltedor.dancing.module.download.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * bind a downloadInfo to the progressbar
 */
public class DownloadBoundProgressBar extends ProgressBar {

  private DownloadInfo boundDownloadInfo;

  public DownloadBoundProgressBar(Context context) {
    super(context);
  }

  public DownloadBoundProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DownloadBoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setBoundDownloadInfo(DownloadInfo downloadInfo) {
    this.boundDownloadInfo = downloadInfo;
  }

  public DownloadInfo getBoundDownloadInfo() {
    return boundDownloadInfo;
  }

}
