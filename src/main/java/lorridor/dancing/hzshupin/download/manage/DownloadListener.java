/*
 * Callbacks a download reports to as a task starts, completes, fails or stops.
 */
package lorridor.dancing.hzshupin.download.manage;

public interface DownloadListener {

	void onStart(DownloadTask task);
	
	void onComplete(DownloadTask task);
	
	void onFail(DownloadTask task);
	
	void onStop(DownloadTask task);
}
