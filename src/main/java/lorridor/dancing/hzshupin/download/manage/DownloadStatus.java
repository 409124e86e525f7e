/*
 * Integer states set on each task, saved with it, and switched on by DownloadManager and its
 * main-thread handler; 4 is unassigned.
 */
package lorridor.dancing.hzshupin.download.manage;

public class DownloadStatus {
    public static final int STATUS_READY = 0;
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_STOPPED = 3;
    public static final int STATUS_FINISHED = 5;
    public static final int STATUS_FAILED = 6;
    public static final int STATUS_DELETED = 7;
}
