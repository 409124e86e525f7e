/*
 * Three states a download can be in: not started, running, finished.
 */
package lorridor.dancing.hzshupin.playback.bufferingplay;

enum DownloadStatus {
	NOTSTART, DOWNLOADING, FINISH
}
