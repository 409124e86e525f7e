/*
 * Keeps one shared manager that saves download tasks through DownloadDbImpl, runs their runnables
 * on a two-thread pool, and posts status changes to a main-thread Handler that redraws each task's
 * view holder. Tasks enter through add or startAll, which insert or update database rows and then
 * pass the task to start. Status reports come in through handleState and refreshDownloadSpeed,
 * which save the status and post the task to the handler. The static downloadingTasks list is
 * shared by the handler, the callers and these methods, and the handler removes a task from it
 * when FINISHED is rendered. stop and stopAll save STOPPED before interrupting the worker thread.
 */
package lorridor.dancing.hzshupin.download.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.dao.DownloadDbImpl;
import lorridor.dancing.hzshupin.download.dao.DownloadDbInterface;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.utils.WebUtils;

public class DownloadManager {
    /**
     * Public and static so callers can read it without the instance; it is changed by add, delete,
     * startAll and the main-thread handler, and entries are matched by mediaId in
     * taskIsInDownloadingList.
     */
    public static List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
    private static DownloadManager downloadManager = null;
    private static final String TAG = "DownloadManager";
    private Context context = null;
    /**
     * Cache replaced by getDownloadedList; it keeps the previous result when the query throws.
     */
    private List<DownloadTask> downloadedTasks = new ArrayList<DownloadTask>();
    private DownloadListener downloadListener;
    private DownloadFinishListener mDownloadFinishListener;
    private static final int HANDLER_WHAT_STATE = 589825;
    /**
     * The handler never reads msg.what and renders by the task's current status, so a speed
     * message sent during RUNNING updates velocity and progress, and one handled after a stop
     * redraws the paused label.
     */
    private static final int HANDLER_WHAT_SPEED = 589826;

    // Core pool size of Thread
    private static final int CORE_POOL_SIZE = 2;
    // Max pool of Thread
    private static final int MAXIMUM_POOL_SIZE = 2;
    // Max idle time for Thread
    private static final int KEEP_ALIVE_TIME = 1;

    public static interface DownloadFinishListener {
        void onDownloadFinish();
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;

    }

    public void setDownloadFinishListener(DownloadFinishListener listener) {
        mDownloadFinishListener = listener;
    }

    // Keep alive time on idle status for Thread which exceed the initialize pool size
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    /**
     * Core and maximum sizes are both 2 and the queue is unbounded, so at most two downloads run
     * at once and later ones wait in mDownloadWorkQueue; no thread above the core count is ever
     * created, so the keep-alive time never applies.
     */
    private final ThreadPoolExecutor mDownloadThreadPool;
    // Download queue
    private final BlockingQueue<Runnable> mDownloadWorkQueue;
    private Handler mHandler;

    /**
     * Private, so the pool, queue and handler are built once, through getInstance.
     */
    private DownloadManager(Context context) {
        this.context = context;
        mDownloadWorkQueue = new LinkedBlockingQueue<Runnable>();
        mDownloadThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE,
                MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mDownloadWorkQueue);
        // Bound to the main looper, so messages posted from download threads are handled on the UI
        // thread, where the view holder widgets may be touched.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // msg.obj must be a DownloadTask; the branch follows the task's status at the
                // moment the message is handled, not the status at the moment it was sent.
                DownloadTask downloadTask = (DownloadTask) msg.obj;
                switch (downloadTask.getDownloadStatus()) {
                    case DownloadStatus.STATUS_PENDING:
                        // Each branch touches widgets only when a view holder is attached, so a
                        // task with no visible row only changes state.
                        if (downloadTask.downloadingViewHolder != null) {
                            downloadTask.downloadingViewHolder.downloadButton.setTextAndDrawable("等待中",
                                    R.drawable.ic_download_waiting);
                            downloadTask.downloadingViewHolder.velocityView.setText("");
                        }
                        break;
                    case DownloadStatus.STATUS_RUNNING:
                        if (downloadTask.downloadingViewHolder != null) {
                            downloadTask.downloadingViewHolder.downloadButton.setTextAndDrawable("",
                                    R.drawable.ic_download);
                            if (downloadTask.downloadingViewHolder.progressBar != null) {
                                downloadTask.downloadingViewHolder.progressBar
                                        .setProgress(downloadTask.calculatePercentage());
                            }
                            if (downloadTask.downloadingViewHolder.percentageView != null) {
                                downloadTask.downloadingViewHolder.percentageView.setText(downloadTask
                                        .calculatePercentage() + "%");
                            }
                            if (downloadTask.downloadingViewHolder.velocityView != null) {
                                downloadTask.downloadingViewHolder.velocityView.setText(downloadTask.downloadVelocity);
                            }
                            if (downloadTask.downloadingViewHolder.sizeView != null) {
                                downloadTask.downloadingViewHolder.sizeView.setText(Utils
                                        .generateFileSize(downloadTask.getTotalSize()));
                            }
                        }
                        break;
                    case DownloadStatus.STATUS_STOPPED:
                        if (downloadTask.downloadingViewHolder != null) {
                            downloadTask.downloadingViewHolder.downloadButton.setTextAndDrawable("已暂停",
                                    R.drawable.ic_download_pause);
                            downloadTask.downloadingViewHolder.velocityView.setText("");
                        }
                        break;
                    case DownloadStatus.STATUS_FINISHED:
                        // Removed here on the main thread before the listeners run, so onComplete
                        // and onDownloadFinish already see the list without the finished task.
                        DownloadManager.downloadingTasks.remove(downloadTask);
                        if (downloadTask.downloadingViewHolder != null) {
                            downloadTask.downloadingViewHolder.downloadButton.setTextAndDrawable("已下载",
                                    R.drawable.ic_downloaded);
                            downloadTask.downloadingViewHolder.velocityView.setText("");
                        }
                        if (downloadListener != null) {
                            downloadListener.onComplete(downloadTask);
                        }
                        if (mDownloadFinishListener != null) {
                            mDownloadFinishListener.onDownloadFinish();
                        }
                        break;
                    case DownloadStatus.STATUS_FAILED:
                        if (downloadTask.downloadingViewHolder != null) {
                            downloadTask.downloadingViewHolder.downloadButton.setTextAndDrawable("失败",
                                    R.drawable.ic_download_fail);
                            downloadTask.downloadingViewHolder.velocityView.setText("");
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lazy and unsynchronized: the first caller's Context is kept, and Context arguments on later
     * calls are ignored.
     */
    public static DownloadManager getInstance(Context context) {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(context);
        }
        return downloadManager;
    }

    /**
     * init and exit are thin wrappers over startAll and stopAll.
     */
    public void init() {
        startAll();

    }

    public void exit() {
        stopAll();
    }

    /**
     * Null or invalid tasks are dropped with only a log line. A row is inserted, and the task
     * added to downloadingTasks, only when no valid row is stored yet; start runs in both cases,
     * so an already stored task is restarted. A SQLException from the query or the insert skips
     * start.
     */
    public void add(DownloadTask downloadTask) {
        DownloadLog.i(TAG, "Add Task");

        if (null == downloadTask || !downloadTask.isValid()) {
            DownloadLog.i("下载地址错误");
            return;
        }

        DownloadDbInterface downloadDb = new DownloadDbImpl(context);

        try {
            DownloadTask tempDownloadTask = downloadDb.queryDownloadTask(downloadTask);
            if (null == tempDownloadTask || !tempDownloadTask.isValid()) {
                downloadDb.addDownloadTask(downloadTask);
                downloadingTasks.add(downloadTask);
            } else {
                DownloadLog.i(TAG, "The Task is already stored in the sqlite.");
            }
            start(downloadTask);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a task that still has a worker thread, then removes it from the list, deletes its
     * database row and deletes the file at getSavePath; if the row delete throws, the file is left
     * on disk.
     */
    public void delete(DownloadTask downloadTask) {
        DownloadLog.i(TAG, "Delete Task forever");

        if (null == downloadTask || !downloadTask.isValid()) {
            return;
        }

        // If the task is running, stop it first
        if (null != downloadTask.getCurrentThread()) {
            stop(downloadTask);
        }

        DownloadDbInterface downloadDb = new DownloadDbImpl(context);

        try {
            downloadingTasks.remove(downloadTask);
            downloadDb.deleteDownloadTask(downloadTask);
            File file = new File(downloadTask.getSavePath());
            if (file.exists()) {
                file.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not queue the runnable itself; it hands the task to
     * DownloadInfoUpdate.updateDownloadUrl with the stored Context.
     */
    public void start(DownloadTask downloadTask) {
        DownloadInfoUpdate downloadInfoUpdate = new DownloadInfoUpdate();
        downloadInfoUpdate.setDownloadTask(downloadTask);
        downloadInfoUpdate.updateDownloadUrl(context);
    }

    /**
     * Returns false only when the pool throws on execute; true means the runnable was queued or
     * started, not that the download finished.
     */
    public synchronized boolean executeDownload(DownloadTask downloadTask) {
        DownloadLog.i(TAG, "Start Task");
        DownloadLog.i(TAG, "URL " + downloadTask.getDownloadUrl());

        boolean result = false;
        try {
            mDownloadThreadPool.execute(downloadTask.getDownloadRunnable());
            result = true;
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * STOPPED is saved before the interrupt, and the STOPPED message is sent even when the task
     * never had a thread.
     */
    public synchronized void stop(DownloadTask downloadTask) {
        DownloadLog.i(TAG, "Stop Task");

        if (null != downloadTask) {
            DownloadDbInterface downloadDb = new DownloadDbImpl(context);
            try {
                downloadTask.setDownloadStatus(DownloadStatus.STATUS_STOPPED);
                downloadDb.updateDownloadTask(downloadTask);

                // The method already holds this instance's monitor, which is the same object as
                // downloadManager, so this inner lock is reentrant.
                synchronized (downloadManager) {
                    Thread thread = downloadTask.getCurrentThread();
                    if (null != thread) {
                        thread.interrupt();
                    }
                }
                // remove only drops a runnable still waiting in the queue; a running one ends by
                // seeing the interrupt in its read loop.
                mDownloadThreadPool.remove(downloadTask.getDownloadRunnable());
                // Send paused message
                Message pauseMessage = mHandler.obtainMessage(DownloadStatus.STATUS_STOPPED, downloadTask);
                pauseMessage.sendToTarget();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAll() {
        // The typed array requires every queued Runnable to be a DownloadRunnable. Queued tasks
        // are stopped first and then every task in downloadingTasks, so a task found in both
        // places gets two database writes and two STOPPED messages.
        DownloadRunnable[] downloadRunnables = new DownloadRunnable[downloadManager.mDownloadWorkQueue.size()];
        downloadManager.mDownloadWorkQueue.toArray(downloadRunnables);
        synchronized (downloadManager) {
            int length = downloadRunnables.length;
            for (int i = 0; i < length; i++) {
                DownloadTask downloadTask = downloadRunnables[i].downloadTask.getDownloadTask();
                stop(downloadTask);
            }
        }
        synchronized (downloadingTasks) {
            for (DownloadTask downloadTask : downloadingTasks) {
                stop(downloadTask);
            }
        }
    }

    /**
     * PENDING and STOPPED tasks are matched by mediaId against downloadingTasks, so an existing
     * instance and its attached view holder are reused instead of a second copy. STOPPED tasks are
     * resumed on any network by marking them PENDING, saving and starting them; FAILED tasks are
     * only listed; READY, RUNNING, FINISHED and other states are skipped. Any exception ends the
     * loop for all remaining tasks and is swallowed.
     */
    public void startAll() {
        try {
            DownloadDbInterface downloadDb = new DownloadDbImpl(context);
            List<DownloadTask> tasks = downloadDb.queryTasksAll();
            for (DownloadTask task : tasks) {
                switch (task.getDownloadStatus()) {
                    case DownloadStatus.STATUS_PENDING: {
                        // Pending tasks are only resumed on Wi-Fi
                        if (WebUtils.isWifiNetwork(DancingApplication.getInstance())) {
                            if (taskIsInDownloadingList(task) == null) {
                                downloadingTasks.add(task);
                            } else {
                                task = taskIsInDownloadingList(task);
                            }
                            // Unlike the STOPPED branch, the task goes through add, which checks
                            // it again and queries the database before start.
                            add(task);
                        }
                    }
                    break;

                    case DownloadStatus.STATUS_FAILED: {
                        downloadingTasks.add(task);
                    }
                    break;

                    case DownloadStatus.STATUS_STOPPED: {
                        if (taskIsInDownloadingList(task) == null) {
                            downloadingTasks.add(task);
                        } else {
                            task = taskIsInDownloadingList(task);
                        }
                        // Saved as PENDING before start, so if this run ends before a new status
                        // is saved, the next startAll treats it as pending and resumes it only on
                        // Wi-Fi.
                        task.setDownloadStatus(DownloadStatus.STATUS_PENDING);
                        downloadDb.updateDownloadTask(task);
                        start(task);
                    }
                    break;

                    default: {
                        // do nothing
                    }
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Reads the finished tasks from the database on each call.
     */
    public List<DownloadTask> getDownloadedList() {
        DownloadDbInterface downloadDb = new DownloadDbImpl(context);
        try {
            downloadedTasks = downloadDb.queryDownloadedTasksAll();
        } catch (SQLException e) {
        }
        return downloadedTasks;
    }

    public void refreshDownloadSpeed(DownloadTask downloadTask) {
        Message downloadingMessage = mHandler.obtainMessage(HANDLER_WHAT_SPEED, downloadTask);
        downloadingMessage.sendToTarget();
    }

    /**
     * Stores the new status of the task and notifies the UI handler.
     *
     * @param downloadTask the task whose status changed
     * @param status       the new download status
     */
    public void handleState(DownloadTask downloadTask, int status) {
        // The status is saved before the switch, so every case, including unknown ones, is
        // persisted; if the save throws, nothing is posted and the exception is swallowed.
        try {
            DownloadDbInterface downloadDb = new DownloadDbImpl(context);
            downloadTask.setDownloadStatus(status);
            downloadDb.updateDownloadTask(downloadTask);
            switch (status) {
                case DownloadStatus.STATUS_PENDING: {
                    Message pendingMessage = mHandler.obtainMessage(status, downloadTask);
                    pendingMessage.sendToTarget();
                    break;
                }

                case DownloadStatus.STATUS_RUNNING: {
                    Message downloadingMessage = mHandler.obtainMessage(status, downloadTask);
                    downloadingMessage.sendToTarget();
                    break;
                }

                case DownloadStatus.STATUS_FINISHED: {
                    Message finishMessage = mHandler.obtainMessage(status, downloadTask);
                    finishMessage.sendToTarget();
                    break;
                }

                // A failed task is also stopped; stop() saves it as STOPPED, so FAILED is saved again
                // after it and both messages show FAILED.
                case DownloadStatus.STATUS_FAILED: {
                    stop(downloadTask);
                    downloadTask.setDownloadStatus(status);
                    downloadDb.updateDownloadTask(downloadTask);
                    Message failMessage = mHandler.obtainMessage(status, downloadTask);
                    failMessage.sendToTarget();
                    break;
                }

                // stop saves STOPPED again, interrupts the worker and posts the message itself, so
                // this case sends nothing of its own.
                case DownloadStatus.STATUS_STOPPED: {
                    stop(downloadTask);
                    break;
                }

                default: {
                    // do nothing
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns true as soon as any tracked task is RUNNING; an empty list gives false.
     */
    public static boolean hasDownloadingTask() {
        boolean hasDownloadingTask = false;
        for (DownloadTask hasDownloadingTasks : downloadingTasks) {
            if (hasDownloadingTasks.getDownloadStatus() == DownloadStatus.STATUS_RUNNING) {
                hasDownloadingTask = true;
                break;
            } else {
                hasDownloadingTask = false;
            }
        }
        return hasDownloadingTask;
    }

    /**
     * Sums getTotalSize over the downloaded tasks from the database; for example, 300 and 200
     * bytes give generateFileSize(500). If the query throws, the last cached list is summed.
     */
    public String getTotalDownloadedSize() {
        long totalSize = 0;
        for (DownloadTask task : getDownloadedList()) {
            totalSize += task.getTotalSize();
        }
        return Utils.generateFileSize(totalSize);
    }

    /**
     * True only for a stored row whose status is FINISHED; no row, any other status or a
     * SQLException gives false.
     */
    public boolean videoIsDownloaded(int mediaId) {
        DownloadDbInterface downloadDb = new DownloadDbImpl(context);
        DownloadTask downloadTask;
        try {
            downloadTask = downloadDb.queryDownloadTask(mediaId);
            if (downloadTask != null && downloadTask.getDownloadStatus() == DownloadStatus.STATUS_FINISHED) {
                return true;
            }
        } catch (SQLException e) {
        }
        return false;
    }

    public boolean taskIsDownload(int mediaId) {
        return videoIsDownloaded(mediaId);
    }

    /**
     * Returns null when no row matches or the query throws.
     */
    public DownloadTask getDownloadInfo(int mediaId) {
        DownloadDbInterface downloadDb = new DownloadDbImpl(context);
        DownloadTask downloadTask = null;
        try {
            downloadTask = downloadDb.queryDownloadTask(mediaId);
        } catch (SQLException e) {
        }
        return downloadTask;
    }

    /**
     * Failures are swallowed, so callers get no signal that the write did not happen.
     */
    public void updateDownloadTask(DownloadTask downloadTask) {
        DownloadDbInterface downloadDb = new DownloadDbImpl(context);
        try {
            downloadDb.updateDownloadTask(downloadTask);
        } catch (SQLException e) {
        }
    }

    /**
     * Identity is mediaId alone: returns the first list entry with the same id, or null; no other
     * fields are compared.
     */
    public static DownloadTask taskIsInDownloadingList(DownloadTask downloadTask) {
        for (DownloadTask task : DownloadManager.downloadingTasks) {
            if (task.getMediaId() == downloadTask.getMediaId()) {
                return task;
            }
        }
        return null;
    }
}
