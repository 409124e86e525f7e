/*
 * A TextView that holds a reference to one DownloadInfo, so code holding the view can read back
 * which download it was last set to. The constructors only pass through to TextView. The reference
 * starts null and changes only through setBoundDownloadInfo.
 */
package com.taltedor.dancing.module.download.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * bind a downloadInfo to the text view
 */
public class DownloadBoundTextView extends TextView {

  private DownloadInfo boundDownloadInfo;

  public DownloadBoundTextView(Context context) {
    super(context);
  }

  public DownloadBoundTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DownloadBoundTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setBoundDownloadInfo(DownloadInfo downloadInfo) {
    this.boundDownloadInfo = downloadInfo;
  }

  public DownloadInfo getBoundDownloadInfo() {
    return boundDownloadInfo;
  }

}
