/*
 * Holds the three widgets of one download row (progress bar, speed text and percentage text) and
 * the DownloadInfo currently bound to that row. updateProgress writes a percentage and a speed
 * string into all three widgets together.
 */
package lorridor.dancing.hzshupin.download.utils;

import lorridor.dancing.hzshupin.utils.LorriDorLog;

public class DownloadViewHolder {
	public DownloadBoundProgressBar progressBar;
	public DownloadBoundTextView velocityView;
	public DownloadBoundTextView percentageView;
	
	private DownloadInfo mBoundedDownloadInfo;
	
	public DownloadViewHolder (DownloadBoundProgressBar progressBar,
			DownloadBoundTextView stateView,
			DownloadBoundTextView percentageView) {
		this.progressBar = progressBar;
		this.velocityView = stateView;
		this.percentageView = percentageView;
	}

	/**
	 * Values above 100 are capped, so 130 shows as "100%". There is no lower bound. If any of the
	 * three views is null, nothing is updated.
	 */
	public void updateProgress (int percentage, String velocityStr) {
		if (percentage > 100) percentage = 100;
		
		if (progressBar != null && velocityView != null && percentageView != null) {
			LorriDorLog.d("dance_download", "DownloadViewHolder: updateProgress:"+velocityStr);
			progressBar.setProgress(percentage);
			velocityView.setText(velocityStr);
			percentageView.setText(percentage + "%");
		}
	}
	
	public void setBoundedDownloadInfo(DownloadInfo info) {
		this.mBoundedDownloadInfo = info;
	}
	
	public DownloadInfo getBoundedDownloadInfo () {
		return this.mBoundedDownloadInfo;
	}
	
}
