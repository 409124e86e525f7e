/*
 * Tracks one video download and links the worker thread, the download database, the shared
 * download manager and the bound UI views. startDownload first asks the item-info API for fresh
 * URLs, then resumeDownload either resumes the worker already registered in the manager's map
 * under the media id or builds and queues a new one. Worker callbacks update the status flags and
 * sizes, then post message codes to a Handler. The Handler runs the UI work: progress text, the
 * button state, toasts and dialogs. Pause, error and finish paths all remove the worker from the
 * manager's map, so the next start builds a fresh one.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.network.CommonUrlBuilder;

import lorridor.dancing.hzshupin.R;
import lorridor.dancing.hzshupin.download.btn.DownloadButton;
import lorridor.dancing.hzshupin.download.btn.DownloadButtonState;
import lorridor.dancing.hzshupin.download.btn.DownloadDeleteState;
import lorridor.dancing.hzshupin.download.btn.DownloadFailedState;
import lorridor.dancing.hzshupin.download.btn.DownloadFinishedState;
import lorridor.dancing.hzshupin.download.btn.DownloadWaitingState;
import lorridor.dancing.hzshupin.download.btn.DownloadingState;
import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.download.manage.DownloadTask;
import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;
import lorridor.dancing.hzshupin.statistics.umeng.DownloadTime;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Storage;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.view.dialog.DefaultDialog;

/**
 * One object per download task. Its status flags and its bound button and views are read and
 * written by the worker callbacks and by the Handler.
 */
public class DownloadInfo {
    /**
     * Only the MSG_FILE_SIZE handling calls this listener, after the worker reports the total file
     * size. A list adapter can use it to redraw the row.
     */
    public void setAdapterChangeListener(
            AdapterChangeListener adapterChangeListener) {
        this.adapterChangeListener = adapterChangeListener;
    }

    private static final String TAG = "DownloadInfo";
    /**
     * The current worker for this task. The same object is stored in the manager's thread map
     * under String.valueOf(mediaId). It is set back to null on finish and whenever a dead thread
     * is cleared.
     */
    Download downloadThread;
    /**
     * Message codes that the worker callbacks post to handler. The Handler switch maps each code
     * to its UI reaction.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_TIMEOUT = 2;
    private static final int MSG_NEW_DOWNLOAD = 3;
    private static final int MSG_FINISH = 4;
    private static final int MSG_PAUSE = 5;
    private static final int MSG_WAIT = 6;
    private static final int MSG_START = 7;
    private static final int MSG_NO_SPACE = 8;
    private static final int MSG_OTHER_FAILURE = 9;
    private static final int MSG_FILE_SIZE = 10;
    
    private Context mContext;
    private DBUtils mDBUtils;
    private DownloadFileUtils mFileUtils;
    private boolean isSelected;

    /**
     * Starts as not downloading and waiting (see the constructor). The worker listeners change
     * these flags, and updateStateButton compares them with the button's current state.
     */
    private boolean isDownloading;
    private boolean isWaiting;

    /**
     * Redraws the button only when its state class no longer matches the flags. A finished task
     * accepts either the delete or the finished state. Otherwise each && pair binds before the ||,
     * so a flag must be paired with its own state class. Paused and waiting both map to the
     * waiting state.
     */
    public void updateStateButton() {
        if (mButton != null) {
            DownloadButtonState state = mButton.getState();
            
            boolean stateInConsistency;

            if (isFinished()) {
                stateInConsistency = state instanceof DownloadDeleteState
                        || state instanceof DownloadFinishedState;
            } else {
                stateInConsistency = isFailed()
                        && state instanceof DownloadFailedState
                        || isDownloading()
                        && state instanceof DownloadingState
                        || isWaiting()
                        && state instanceof DownloadWaitingState
                        || isPausing()
                        && state instanceof DownloadWaitingState;
            }


            if (!stateInConsistency) {
                // A holder is built only if at least one view is bound. Otherwise initBtn receives
                // null.
                DownloadViewHolder holder = null;
                if (mProgressBar != null || mVelocityView != null
                        || mPercentageView != null) {
                    holder = new DownloadViewHolder(mProgressBar, mVelocityView,
                            mPercentageView);
                }
                // The current state's display options carry over to the new state. When the button
                // has no state yet, every option defaults to true.
                mButton.initBtn(this, holder, state != null ? state
                        .isSupportDelete() : true, state != null ? state
                        .isDisplayDownloadingHintText() : true,
                        state != null ? state.isDisplayWhiteIcon() : true);
            }
        }
    }

    /**
     * Implemented by list adapters so they can refresh when a file's total size becomes known.
     */
    public interface AdapterChangeListener {
        void adapterChange();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    private String fileName;
    private DownloadTask downloadTask;
    private boolean isFailed;
    private boolean isFinished;
    private long totalSize;
    private long completeSize;
    private long downloadVelocityCount;
    private String downloadVelocity;
    private String shareLink;
    private String targetUrl;
    private String authorTeamName;
    private int type;
    private int level;
    private int attenderViewCount;
    private DownloadTime downloadTime;
    private boolean correctness;

    private DownloadButton mButton;
    private DownloadBoundProgressBar mProgressBar;
    private DownloadBoundTextView mPercentageView;
    private DownloadBoundTextView mVelocityView;

    /**
     * Builds the file name from the media id, the title and the URL suffix. For example, media id
     * 42 with title "Dance" gives "42_Dance.mp4", if StringUtil.getFileSuffix returns ".mp4" for
     * the URL. The task's fields are copied into the new object rather than stored by reference.
     */
    public static DownloadInfo generateNewDownnloadInfo(Context context,
            DownloadTask item) {
        DownloadInfo mInfo = new DownloadInfo(context);
        mInfo.setDownloadTask(item);
        mInfo.setFileName(item.getMediaId() + "_" + item.getTitle()
                + StringUtil.getFileSuffix(item.getDownloadUrl()));

        return mInfo;

    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    /**
     * Copies each field into this object's own DownloadTask, which the constructor creates. The
     * incoming task object itself is not kept.
     */
    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask.setContext(downloadTask.getContext());
        this.downloadTask.setMimeType(downloadTask.getMimeType());
        this.downloadTask.setMediaId(downloadTask.getMediaId());
        this.downloadTask.setTitle(downloadTask.getTitle());
        this.downloadTask.setDownloadUrl(downloadTask.getDownloadUrl());
        this.downloadTask.setDownloadUrls(downloadTask.getDownloadUrls());
        this.downloadTask.setImageUrl(downloadTask.getImageUrl());
        this.downloadTask.setDownloadStatus(downloadTask.getDownloadStatus());
        this.downloadTask.setTargetUrl(downloadTask.getTargetUrl());
        this.downloadTask.setFileTotalSize(downloadTask.getFileTotalSize());
        this.downloadTask.setSavePath(downloadTask.getSavePath());
        this.downloadTask.setStartTime(downloadTask.getStartTime());
        this.downloadTask.setFinishTime(downloadTask.getFinishTime());
        this.downloadTask.setAttenderViewCount(downloadTask
                .getAttenderViewCount());
        this.downloadTask.setAuthorTeamName(downloadTask.getAuthorTeamName());
        this.downloadTask.setDownloadType(downloadTask.getDownloadType());
        this.downloadTask.setShareUrl(downloadTask.getShareUrl());
        this.downloadTask.setLevel(downloadTask.getLevel());
        this.downloadTask.setChecksum(downloadTask.getChecksum());
    }

    /**
     * Handler is a field initialised with only a callback, so it binds to the Looper of the thread
     * running this constructor. Construction must therefore happen on a Looper thread, normally
     * the main thread.
     */
    public DownloadInfo(Context context) {
        mContext = context;
        mDBUtils = DBUtils.getInstance(mContext);
        mFileUtils = DownloadFileUtils.getInstance(mContext,
                Const.CACHE_DIR_DOWNLOAD);

        isDownloading = false;
        isWaiting = true;
        downloadTask = new DownloadTask();
    }

    /**
     * Only the percentage and velocity views are taken from the holder at this point. The download
     * itself starts later, in resumeDownload, after the URL refresh request returns.
     */
    public void startDownload(final DownloadViewHolder holder) {
        if (holder != null) {
            if (holder.percentageView != null) {
                mPercentageView = holder.percentageView;
            }

            if (holder.velocityView != null) {
                mVelocityView = holder.velocityView;
            }
        }

        /*
         * 开始下载前，重新访问API获取最新的下载链接。
         */
        Response.Listener<BasicResult<ItemModel>> mGetDownloadUrlListener = new Response.Listener<BasicResult<ItemModel>>() {

            @Override
            public void onResponse(BasicResult<ItemModel> response) {

                LorriDorLog.i("Code", "Code:" + response.getCode());

                // Code 0 with a non-empty node list replaces the URLs. The first source of the
                // first node becomes the primary URL and is saved to the database. The first
                // source of every node is collected, in order, into the URL list.
                switch (response.getCode()) {
                case 0:
                    if (response.getData() != null && response.getData().getVideo().getDownloadNodes() != null
                            && !response.getData().getVideo().getDownloadNodes().isEmpty()) {
                        ItemModel itemModel = response.getData();
                        downloadTask
                                .setDownloadUrl(itemModel.getVideo()
                                        .getDownloadNodes().get(0).getSource()
                                        .get(0).getUrl());
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < itemModel.getVideo().getDownloadNodes().size(); i++) {
                            MediaVideoNodeModel model = itemModel.getVideo().getDownloadNodes()
                                    .get(i);
                            list.add(model.getSource().get(0).getUrl());
                        }
                        downloadTask.setDownloadUrls(list);
                        mDBUtils.updateDownloadUrl(
                                downloadTask.getMediaId(),
                                itemModel.getVideo()
                                        .getDownloadNodes().get(0).getSource()
                                        .get(0).getUrl());
                    } else {
                        Toast.makeText(mContext,
                                R.string.download_update_url_fail, Toast.LENGTH_SHORT)
                                .show();
                    }
                    break;

                default:
                    Toast.makeText(mContext,
                            R.string.download_update_url_fail, Toast.LENGTH_SHORT)
                            .show();
                    break;
                }

                // resumeDownload runs whether or not the refresh succeeded, so a failed refresh
                // falls back to the URLs already stored.
                resumeDownload(holder);
            }
        };

        Response.ErrorListener mGetDownloadUrlErrorListener=new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LorriDorLog.d(TAG, "onErrorResponse error:" + error.toString());
                // A network or parse error also continues with the stored URLs rather than
                // stopping.
                resumeDownload(holder);
            }
        };

        // The item id is everything after the first '=' in the target URL. For example, "x?id=123"
        // gives "123". With no '=', indexOf returns -1 and the whole string is used.
        final String itemId = downloadTask.getTargetUrl().substring(
                downloadTask.getTargetUrl().indexOf("=") + 1);

        CommonUrlBuilder url = new CommonUrlBuilder("http://api.example/api/v2/item/info");
        url.put("itemId", itemId);

        // The request goes onto the shared API queue. The listeners above run when Volley delivers
        // the response.
        RequestQueue mQueue = VolleyHelper.getInstance(
                mContext.getApplicationContext())
                .getAPIRequestQueue();

      GsonShupinRequest<BasicResult<ItemModel>> mDemoRequest = new GsonShupinRequest<BasicResult<ItemModel>>(
                Request.Method.GET, url.toUrl().toString(),
                new TypeToken<BasicResult<ItemModel>>() {
                }.getType(), null, mGetDownloadUrlListener,
                mGetDownloadUrlErrorListener, mContext);
        
        mQueue.add(mDemoRequest);

    }

    /**
     * Looks up an existing worker by the media id key before deciding whether to create or resume
     * one.
     */
    private void resumeDownload(final DownloadViewHolder holder) {
        DownloadManager manager = DownloadManager.getInstance(mContext);
        Map<String, Object> downloadTask = manager.getThreadMaps();
        downloadThread = (Download) downloadTask.get(String.valueOf(this.downloadTask.getMediaId()));

        /*
         * 这里进行了兼容，如果不存在，则新建；如果存在却已停止（DiedException
         * ），则clear后重新进入本方法恢复DownloadTask对象，否则正常恢复现有正常的下载任务
         */
        if (downloadThread == null) {
            // The timing tracker is created once per DownloadInfo and reused across restarts, so
            // its start, pause and resume calls accumulate on one object.
            if (downloadTime == null) {
                downloadTime = new DownloadTime(mContext, getVideoId());
            }
            downloadThread = createDownloadThread();
            // The "added to list" toast appears only when no partial file exists yet, meaning this
            // is a genuinely new download.
            if (TextUtils.isEmpty(fileName)
                    || !mFileUtils.fileExists(fileName)) {
                handler.sendEmptyMessage(MSG_NEW_DOWNLOAD);
            }
            // Inserts the database record on first start. On later starts it instead restores the
            // known total size so the worker need not learn it again.
            if (!mDBUtils.hasDownloadVideoRecord(getVideoId())) {
                mDBUtils.addFavVideo(this);
            } else {
                totalSize = mDBUtils.getTotalSize(getVideoId());
            }
            if (totalSize > 0) {
                downloadThread.setTotalSize(totalSize);
            }

            // The task shows as waiting until the worker's data-receiving callback switches it to
            // downloading.
            setWaiting(true);
            updateStateButton();
            executeNewDownload(downloadThread);
        } else {
            try {
                downloadThread.d_resume();
                setDownloading(true);
                updateStateButton();
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof Download.DownloadThreadDiedException) {
                    // A dead worker is removed from the map. The whole start runs again, including
                    // a fresh URL request. The return skips setFailed below because the new
                    // attempt handles the state.
                    clearDiedThread();
                    startDownload(holder);
                    return;
                }
            }
        }
        setFailed(false);
    }

    /**
     * Removes the map entry first so no later lookup finds this worker. The resume, wait and stop
     * calls are wrapped, so any exception is only printed, and the reference is cleared in every
     * case.
     */
    public void clearDiedThread() {
        DownloadManager manager = DownloadManager.getInstance(mContext);
        manager.getThreadMaps().remove(String.valueOf(this.downloadTask.getMediaId()));
        try {
            if (downloadThread != null) {
                downloadThread.d_resume();
                downloadThread.wait();
                downloadThread.d_stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        downloadThread = null;
    }

    /**
     * The worker is registered in the map before it is submitted. This lets a resumeDownload that
     * happens during startup find it and avoid creating a duplicate. If submission throws,
     * clearDiedThread takes it out again.
     */
    private void executeNewDownload(Download download) {
        DownloadManager manager = DownloadManager.getInstance(mContext);
        ExecutorService mExecutorService = manager.getmExecutorService();
		Map<String, Object> downloadTask = manager.getThreadMaps();
        downloadTask.put(String.valueOf(this.downloadTask.getMediaId()), download);
        try {
            download.d_inited();
            mExecutorService.execute(download);
        } catch (Exception e) {
            e.printStackTrace();
            clearDiedThread();
        }
    }

    /**
     * The thread name is "download_" plus the media id. The init exception is only printed, and
     * executeNewDownload calls d_inited again before submitting.
     */
    private Download createDownloadThread() {
        Download DownloadThread = new Download();
        setDownloadInfo(DownloadThread);
        DownloadThread.setName("download_" + downloadTask.getMediaId());
        try {
            DownloadThread.d_inited();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DownloadThread;
    }

    private void setDownloadInfo(Download DownloadThread) {
        // A URL list, when present, replaces the single primary URL. Otherwise only the primary
        // URL is given to the worker.
        if (downloadTask.getDownloadUrls() != null) {
            DownloadThread.setDownloadUrls(downloadTask.getDownloadUrls());
        } else {
            DownloadThread.addDownloadUrl(downloadTask.getDownloadUrl());
        }
        // Each listener below runs from the worker's side. It only updates fields and posts
        // message codes, and the Handler does all the view work.
        DownloadThread
                .SetDownloadFileUtils(mFileUtils)
                .setFileName(fileName)
                .setBestHostSelector(
                        new BestHostSelector(UserBaseUtils
                                .getInstance(mContext)))
                .setFileSizeListener(new Download.FileSizeListener() {
                    @Override
                    public void onFileSize(long total) {
                        // The record is created first if it is missing, so updateTotalSize always
                        // has a row to write to.
                        if (!mDBUtils
                                .hasDownloadVideoRecord(getVideoId())) {
                            mDBUtils.addFavVideo(DownloadInfo.this);
                        }
                        mDBUtils.updateTotalSize(getVideoId(), total);
                        totalSize = total;
                        handler.sendEmptyMessage(MSG_FILE_SIZE);
                    }
                })
                .setDataReceivingListener(new Download.DataReceivingListener() {
                    @Override
                    public void onDataReceiving() {
                        // The first received bytes move the task from waiting to downloading and
                        // clear any earlier failure.
                        setDownloading(true);
                        setWaiting(false);
                        setFailed(false);
                        handler.sendEmptyMessage(MSG_START);
                    }

                    @Override
                    public void onDataReceivingStopped() {
                        setDownloading(false);
                    }
                }).setStateListener(new Download.StateListener() {
                    @Override
                    public void onState(Download.State state) {

                        switch (state) {
                        // Pausing clears all three flags. isPausing, read from the worker, then
                        // decides the button state.
                        case PAUSED:
                            setWaiting(false);
                            setDownloading(false);
                            setFailed(false);
                            if (downloadTime != null) {
                                downloadTime.pause();
                            }
                            LorriDorLog.d("dancing_download",
                                    "DownloadInfo -- DownloadThread: 下载被暂停. "
                                            + DownloadInfo.this.toString());
                            handler.sendEmptyMessage(MSG_PAUSE);
                            break;
                        case STARTED:
                            setFailed(false);
                            if (downloadTime != null) {
                                // The first STARTED event starts the timer. Later ones resume it
                                // after a pause.
                                if (downloadTime.hasStarted()) {
                                    downloadTime.resume();
                                } else {
                                    downloadTime.start();
                                }
                            }
                            handler.sendEmptyMessage(MSG_START);
                            break;
                        case FINISHED:
                            setDownloading(false);
                            setWaiting(false);
                            setFailed(false);
                            if (downloadTime != null) {
                                downloadTime.finish();
                            }
                            downloadFinished();
                            break;
                        }
                    }
                }).setProgressListener(new Download.ProgressListener() {
                    // These counters live in the anonymous listener, so each worker keeps its own
                    // throttle and log counters.
                    long preUpdateTime = System.currentTimeMillis();
                    int reportTime = 0;

                    @Override
                    public void onProgressUpdate(long progress) {
                        completeSize = progress;

                        // The progress size is recorded on every call, but a UI refresh is posted
                        // at most about once per 1000 ms.
                        if (System.currentTimeMillis() - preUpdateTime > 1000) {
                            LorriDorLog
                                    .d("dancing_download",
                                            "DownloadInfo -- DownloadThread: 更新UI进度. "
                                                    + DownloadInfo.this
                                                            .toString());
                            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                            preUpdateTime = System.currentTimeMillis();
                        }

                        // Logs on calls 1, 101, 201 and so on. The percentage guards against a
                        // zero total. For example, total 200 and progress 50 logs 25.
                        if (reportTime % 100 == 1) {
                            LorriDorLog
                                    .d("dancing_download",
                                            "DownloadInfo -- DownloadThread: "
                                                    + totalSize
                                                    + ", "
                                                    + progress
                                                    + ", "
                                                    + "百分比："
                                                    + (totalSize == 0 ? 0
                                                            : 100 * progress
                                                                    / totalSize)
                                                    + ", 即时速度：" + downloadVelocity);
                        }
                        reportTime++;
                    }
                }).setVelocityListener(
                        new Download.VelocityListener() {
                            // Samples are summed over 50 callbacks before a speed is computed and
                            // a UI refresh is posted. The sums and the counter then reset to zero.
                            int recevingTime = 0;
                            long size = 0;
                            long time = 0;
                            final int COUNT = 50;

                            @Override
                            public void onVelocityUpdate(long size, long time) {
                                recevingTime++;
                                this.size += size;
                                this.time += time;

                                if (recevingTime == COUNT) {
                                    calcVelocity();
                                    this.size = 0;
                                    this.time = 0;
                                    recevingTime = 0;

                                    handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                                }
                            }

                            // The speed is the summed size divided by the summed time, in the
                            // units the samples use. A zero time is treated as 1 to avoid dividing
                            // by zero. For example, 500000 over 1000 gives 500.
                            private void calcVelocity() {
                                if (time == 0) {
                                    time = 1;
                                }
                                downloadVelocityCount = size / time;
                                downloadVelocity = StringUtil
                                        .getDownloadVelocity(downloadVelocityCount);
                            }
                        })
                .setErrorListener(new Download.ErrorListener() {
                    @Override
                    public void onError(
                            Download.ERROR_CODE errorCode,
                            String reason) {
                        // Marks the task failed and drops the worker, so the next start builds a
                        // new one. The error code then chooses the message. Errors other than
                        // network or disk space carry their reason in a Bundle under "reason".
                        if (downloadTime != null) {
                            downloadTime.error(errorCode + ": " + reason);
                        }

                        setFailed(true);
                        setWaiting(false);
                        setDownloading(false);
                        clearDiedThread();

                        if (errorCode == Download.ERROR_CODE.NETWORK_ERROR) {
                            handler.sendEmptyMessage(MSG_TIMEOUT);
                        } else if (errorCode == Download.ERROR_CODE.DISK_NO_SPACE) {
                            handler.sendEmptyMessage(MSG_NO_SPACE);
                        } else {
                            Message m = Message.obtain();
                            m.what = MSG_OTHER_FAILURE;
                            Bundle bundle = new Bundle();
                            bundle.putString("reason", reason);
                            m.setData(bundle);
                            handler.sendMessage(m);
                        }
                    }
                });
    }

    /**
     * Marks the download complete in the database and removes the worker from both this object and
     * the manager's map before posting MSG_FINISH, so a later start cannot resume the finished
     * worker.
     */
    private void downloadFinished() {
        LorriDorLog.d("dancing_download", "DownloadInfo -- DownloadThread: 下载完成. "
                + this.toString());
        mDBUtils.updateDownloadState(getVideoId(), true);
        this.downloadThread = null;
        DownloadManager manager = DownloadManager.getInstance(mContext);
        Map<String, Object> downloadTask = manager.getThreadMaps();
        downloadTask.remove(String.valueOf(this.downloadTask.getMediaId()));
        setFinished(true);
        handler.sendEmptyMessage(MSG_FINISH);
    }

    /**
     * Runs on the Looper captured at construction. It returns false, so Handler.handleMessage is
     * also invoked after the callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_UPDATE_PROGRESS:
                LorriDorLog.d("dancing_download", "DownloadInfo: MSG_UPDATE_PROGRESS.");
                // The bound views change only while downloading. The manager's overall speed is
                // refreshed on every progress message.
                if (isDownloading()) {

                    if (mProgressBar != null) {
                        mProgressBar.setProgress(calculatePercentage());
                    }

                    if (mPercentageView != null) {
                        mPercentageView.setText(calculatePercentage() + "%");
                    }

                    if (mVelocityView != null) {
                        mVelocityView.setText(downloadVelocity);
                    }
                }

                DownloadManager manager = DownloadManager.getInstance(mContext);
                manager.updateTotalDownloadVelocity(System.currentTimeMillis());
                break;
            case MSG_TIMEOUT:
                // The button is rebuilt only when all three views are bound, and delete support is
                // forced on.
                if (mButton != null) {
                    if (mProgressBar != null && mVelocityView != null
                            && mPercentageView != null) {
                        mButton.initBtn(DownloadInfo.this,
                                new DownloadViewHolder(mProgressBar,
                                        mVelocityView, mPercentageView), true,
                                mButton.getState() != null ? mButton.getState()
                                        .isDisplayDownloadingHintText() : true,
                                mButton.getState() != null ? mButton.getState()
                                        .isDisplayWhiteIcon() : true);
                    }
                }

                LorriDorLog.d(TAG, "下载[" + getVideoTitle() + "]连接超时，请稍后再试");
                break;
            case MSG_NEW_DOWNLOAD:
                Toast.makeText(mContext, "已经添加到下载列表中...", Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_FINISH:
                // The correctness flag is written to the database before the manager is told the
                // download finished. The duration value 0 matches Toast.LENGTH_SHORT.
                checkFileCorrectness();
                DownloadManager mDownloadManager = DownloadManager
                        .getInstance(mContext);
                mDownloadManager.downloadFinished(getVideoId());
                Toast.makeText(mContext, "视频" + getVideoTitle() + "下载完成", 0).show();
                updateStateButton();
                break;
            case MSG_PAUSE:
                // Resets the numeric speed to zero and clears the speed text so no stale value
                // shows while paused.
                downloadVelocityCount = 0;
                if (mVelocityView != null) {
                    mVelocityView.setText("");
                }
                if (mDownloadStatusListener != null) {
                    mDownloadStatusListener.onDownloadStatusChanged(DownloadInfo.this);
                }
                updateStateButton();
                break;
            case MSG_START:
                updateStateButton();
                if (mDownloadStatusListener != null) {
                    mDownloadStatusListener.onDownloadStatusChanged(DownloadInfo.this);
                }
                break;
            case MSG_NO_SPACE:
                // Picks the "no space" dialog when external storage is available and the "no SD
                // card" dialog otherwise. It uses the button's context when a button is bound.
                if (Storage.externalMemoryAvailable()) {
                    DefaultDialog.openAlertDialog(
                            mButton != null ? mButton.getContext()
                                    : mContext, R.string.no_space_title,
                            R.string.no_space_content, R.string.default_ok,
                            null);
                } else {
                    DefaultDialog.openAlertDialog(
                            mButton != null ? mButton.getContext()
                                    : mContext, R.string.no_sd_title,
                            R.string.no_sd_content, R.string.default_ok,
                            null);
                }
                updateStateButton();
                break;
            case MSG_OTHER_FAILURE:
                if (msg.getData() != null) {
                    msg.getData().getString("reason");
                }
                updateStateButton();
                break;
            case MSG_FILE_SIZE:
                if (adapterChangeListener != null) {
                    adapterChangeListener.adapterChange();
                }
                break;
            }
            return false;
        }
    });

    /**
     * Pauses only if the worker is not already pausing or paused. With no worker, it just clears
     * the flags. A dead worker is cleared and the task marked idle. Other exceptions are logged.
     */
    public void pauseDownload() {
        try {
            if (downloadThread != null) {
                if (!isPausing()) {
                    downloadThread.d_pause();

                    if (downloadTask != null) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("videoId",
                                String.valueOf(downloadTask.getMediaId()));
                    }
                }
            } else {
                setDownloading(false);
                setWaiting(false);
            }
        } catch (Download.DownloadThreadDiedException e) {
            clearDiedThread();
            setDownloading(false);
            setWaiting(false);
        } catch (Exception e) {
            e.printStackTrace();
            LorriDorLog.d("dancing_download", "DownloadInfo -- 下载" + this.getVideoId() + "暂停失败. " + e.getMessage());
        }
    }

    /**
     * Covers both a pause in progress and a finished pause. It is false when there is no worker.
     */
    public boolean isPausing() {
        return downloadThread != null
                && (downloadThread.isPausing() || downloadThread.isPaused());
    }
    DownloadStatusListener mDownloadStatusListener;

    public void setDownloadStatusListener(
            DownloadStatusListener mDownloadStatusListener) {
        this.mDownloadStatusListener = mDownloadStatusListener;
    }

    public interface DownloadStatusListener {
        void onDownloadStatusChanged(DownloadInfo info);
    }

    /**
     * A view belongs to at most one DownloadInfo. Its previous owner is given a new, unbound view
     * so it stops updating this one. That new view has no owner, so the nested call does not
     * recurse further.
     */
    public void reBoundProgressBar(DownloadBoundProgressBar progressBar) {
        if (progressBar != null) {
            if (progressBar.getBoundDownloadInfo() != null) {
                progressBar.getBoundDownloadInfo().reBoundProgressBar(
                        new DownloadBoundProgressBar(mContext));
            }

            mProgressBar = progressBar;
            progressBar.setBoundDownloadInfo(this);
        }
    }

    public void reBoundPercentageView(
            DownloadBoundTextView percentageView) {
        if (percentageView != null) {
            if (percentageView.getBoundDownloadInfo() != null) {
                percentageView.getBoundDownloadInfo().reBoundPercentageView(
                        new DownloadBoundTextView(mContext));
            }

            mPercentageView = percentageView;
            percentageView.setBoundDownloadInfo(this);
        }
    }

    /**
     * Rebinds each non-null view separately, using the same handover as the single-view methods.
     * Each previous owner receives a holder in which only the replaced slot is filled.
     */
    public void reBoundViewHolder(DownloadViewHolder holder) {
        if (holder != null) {
            if (holder.progressBar != null) {
                if (holder.progressBar.getBoundDownloadInfo() != null) {
                    holder.progressBar.getBoundDownloadInfo()
                            .reBoundViewHolder(
                                    new DownloadViewHolder(
                                            new DownloadBoundProgressBar(
                                                    mContext), null, null));
                }

                mProgressBar = holder.progressBar;
                holder.progressBar.setBoundDownloadInfo(this);
            }

            if (holder.percentageView != null) {
                if (holder.percentageView.getBoundDownloadInfo() != null) {
                    holder.percentageView.getBoundDownloadInfo()
                            .reBoundViewHolder(
                                    new DownloadViewHolder(null, null,
                                            new DownloadBoundTextView(mContext)));
                }

                mPercentageView = holder.percentageView;
                holder.percentageView.setBoundDownloadInfo(this);
            }

            if (holder.velocityView != null) {
                if (holder.velocityView.getBoundDownloadInfo() != null) {
                    holder.velocityView.getBoundDownloadInfo().reBoundViewHolder(
                            new DownloadViewHolder(null,
                                    new DownloadBoundTextView(mContext), null));
                }

                mVelocityView = holder.velocityView;
                holder.velocityView.setBoundDownloadInfo(this);
            }
        }
    }

    /**
     * Used in the download log lines. It prints title, total size, downloaded size and percentage.
     */
    @Override
    public String toString() {
        return "【" + this.getVideoTitle() + "】"
                + " 总大小："
                + this.getTotalSize()
                + ", 已下载："
                + this.getCompleteSize()
                + "（"
                + this.calculatePercentage()
                + "）";
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadTask
                && getVideoId() == ((DownloadTask) o).getMediaId();
    }

    /*
     * below are getters & setters
     */

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Set from the database on restart and from the worker's file-size callback. A value of 0
     * means the size is still unknown.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    /**
     * Written on every worker progress callback. It is read for the percentage display.
     */
    public long getCompleteSize() {
        return completeSize;
    }

    public void setCompleteSize(long completeSize) {
        this.completeSize = completeSize;
    }

    /**
     * True only when a worker exists and reports itself active. Unlike the flags, it reads the
     * worker directly.
     */
    public boolean isTaskActive() {
        return downloadThread != null && downloadThread.isActive();
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isWaiting() {
        return isWaiting;
    }

    public void setWaiting(boolean isWaiting) {
        this.isWaiting = isWaiting;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }

    public void setFinished(boolean finished) {
        isFinished = finished;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public String getDownloadVelocity() {
        return downloadVelocity;

    }

    public long getDownloadVelocityCount() {
        return downloadVelocityCount;
    }

    /**
     * Uses long arithmetic, then truncates. For example, 1 of 3 bytes gives 33. A zero total gives
     * 0 rather than dividing by zero.
     */
    public int calculatePercentage() {
        return totalSize == 0 ? 0 : (int) (100 * completeSize / totalSize);
    }

    /**
     * These accessors read through the owned DownloadTask. The null checks return 0 or null
     * instead of throwing.
     */
    public int getVideoId() {
        return downloadTask == null ? 0 : downloadTask.getMediaId();
    }

    public void setVideoId(int id) {
        this.downloadTask.setMediaId(id);
    }

    public String getVideoTitle() {
        return downloadTask == null ? null : downloadTask.getTitle();
    }

    public void setVideoTitle(String title) {
        this.downloadTask.setTitle(title);
    }

    public String getVideoImage() {
        return downloadTask == null ? null : downloadTask.getImageUrl();

    }

    public void setVideoImage(String url) {
        this.downloadTask.setImageUrl(url);
    }

    public String getVideoFirstDownloadUrl() {
        return downloadTask == null ? null : downloadTask.getDownloadUrl();
    }

    public String getVideoSecondDownloadUrl() {
        return downloadTask == null ? null : downloadTask.getDownloadUrl();
    }

    public void setVideoDownloadUrl(String url) {
        this.downloadTask.setDownloadUrl(url);
    }

    /**
     * These getters read from the DownloadTask. The matching setters write separate fields of this
     * object.
     */
    public String getShareLink() {
        return downloadTask.getShareUrl();
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getTargetUrl() {
        return downloadTask.getTargetUrl();
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getAuthorTeamName() {
        return downloadTask.getAuthorTeamName();
    }

    public void setAuthorTeamName(String authorTeamName) {
        this.authorTeamName = authorTeamName;
    }

    public int getType() {
        return downloadTask.getType();
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLevel() {
        return downloadTask.getLevel();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getAttenderViewCount() {
        return downloadTask.getAttenderViewCount();
    }

    public void setAttenderViewCount(int attenderViewCount) {
        this.attenderViewCount = attenderViewCount;
    }

    public void setButton(DownloadButton button) {
        this.mButton = button;
    }

    public DownloadButton getButton() {
        return mButton;
    }

    /**
     * Sets the flag to true and saves it to the database for this media id. It runs when
     * MSG_FINISH is handled.
     */
    private boolean checkFileCorrectness() {
        this.correctness = true;
        mDBUtils.updateDownloadCorrectness(this.downloadTask.getMediaId(),
                correctness);

        return correctness;
    }

    public boolean getDownloadFileCorrectness() {
        return correctness;
    }

    public void setCorrectness(boolean correctness) {
        this.correctness = correctness;
    }
    
	/**
	 * A selection flag kept on the object, for example for list selection. Nothing else in this
	 * class reads it.
	 */
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


    private static final int CHECKSUM_READ_SIZE = 233;
    private AdapterChangeListener adapterChangeListener;

}
