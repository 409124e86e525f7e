/*
 * Downloads one file on its own thread, resuming from bytes already on disk and falling back
 * through a list of source URLs. run() reorders the URLs by the remembered host, getFileInfo()
 * learns the total size and any partial size, then download() streams a byte range into the cache
 * file while advancing completeSize. The d_ control methods change the shared State under this
 * object's monitor, and the download loop reads it after every chunk, waiting on the monitor while
 * paused. retryTime and tryPosition are shared by the size probe and the download, so failures in
 * either use up the same attempts. d_inited must run before start() so that state is INIT;
 * otherwise d_start fails and start() only prints the exception.
 */
package lorridor.dancing.hzshupin.download.utils;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.Storage;

public class Download extends Thread {
    /**
     * Failed attempts on the URL at tryPosition; reset to 0 whenever getNextChance moves to the
     * next URL.
     */
    private int retryTime = 0;
    String fileName;
    long totalSize;
    long completeSize;
    List<String> downloadUrls;
    DownloadFileUtils downloadFileUtils;

    BestHostSelector bestHostSelector;
    /**
     * start of 标志位
     */
    boolean init = false;
    boolean paused = false;
    boolean stopped = false;
    boolean finished = false;
    boolean started = false;
    /**
     * end of 标志位
     */

    VelocityListener velocityListener;
    ErrorListener errorListener;
    StateListener stateListener;
    ProgressListener progressListener;
    FileSizeListener fileSizeListener;
    DataReceivingListener dataReceivingListener;

    /**
     * start of 状态信息
     */
    enum State{INIT, STARTING, STARTED, PAUSING, PAUSED, FINISHED, STOPPED}
    /**
     * Current lifecycle state, changed by the control methods under the monitor and polled by the
     * download thread between reads.
     */
    State state;
    /**
     * end of 状态信息
     */

    private static final int MAX_TRY = 3;
    // 统计信息上报
    int videoId;
    // start from first URL
    int tryPosition = 0;

    public Download(){
        this.totalSize = 0;
        this.completeSize = 0;
    }

    public void setTotalSize(long totalSize){
        this.totalSize = totalSize;
    }

    public String getFileName() {
        return fileName;
    }

    public Download setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public Download setVideoId(int videoId) {
        this.videoId = videoId;
        return this;
    }

    public Download SetDownloadFileUtils(DownloadFileUtils downloadFileUtils) {
        this.downloadFileUtils = downloadFileUtils;
        return this;
    }

    public Download setBestHostSelector(BestHostSelector bestHostSelector){
        this.bestHostSelector = bestHostSelector;
        return this;
    }

    public Download setDownloadUrls(List<String> downloadUrls) {
        // Copies into a fresh ArrayList, so reOrderHost's remove and add change this copy, not the
        // caller's list.
        this.downloadUrls = new ArrayList<String>();
        this.downloadUrls.addAll(downloadUrls);
        return this;
    }

    public Download addDownloadUrl(String downloadUrl) {
        if(downloadUrls == null) {
            downloadUrls = new ArrayList<String>();
        }
        this.downloadUrls.add(downloadUrl);
        return this;
    }

    private String getUsingUrl(){
        // Returns null once every URL has been given up on.
        return tryPosition < downloadUrls.size()?downloadUrls.get(tryPosition):null;
    }

    public Download setVelocityListener(VelocityListener velocityListener) {
        this.velocityListener = velocityListener;
        return this;
    }

    public Download setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public Download setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
        return this;
    }

    public Download setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public Download setFileSizeListener(FileSizeListener fileSizeListener) {
        this.fileSizeListener = fileSizeListener;
        return this;
    }

    public Download setDataReceivingListener(DataReceivingListener dataReceivingListener) {
        this.dataReceivingListener = dataReceivingListener;
        return this;
    }

    /**
     * 获取文件大小
     * @return 文件大小，失败时为 0
     */
    private long getFileTotalSize(){
        // Retries on the URL chosen by getNextChance until a response arrives or no attempt is
        // left. If no attempt is left, handleException has already reported the error and set
        // STOPPED, and 0 is returned. getContentLength gives -1 when the length is unknown, which
        // callers treat as failure.
        long res = 0;
        while(true){
            try {
                URL url = new URL(getUsingUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

				/* 设置后，用getHeaderField获得的将是文件的原始大小，否则只获得经过编码压缩后的大小，停顿后继续传时会不对应。 */
                conn.setRequestProperty("Accept-Encoding", "identity");
                conn.connect();

                res = conn.getContentLength();
                conn.disconnect();

                LorriDorLog.d("taltedor_dancing","DownloadInfo -- InitThread. 获取文件【"
                        + fileName+"】总大小："+res);
                break;
            } catch (Exception e) {
                reportTryFailure(getUsingUrl(), e.getMessage());    // report
                e.printStackTrace();
                boolean needNewChance = handleException(e);
                if(needNewChance){
                    continue;
                }else{
                    res = 0;
                    break;
                }
            }
        }

        return res;
    }

    public boolean getFileInfo(){
        boolean isReady = false;

        try {
            do {
                // A non-zero totalSize from setTotalSize skips the network probe, and in that case
                // onFileSize is not called.
                if (totalSize == 0) {
                    //没有任何被下载的信息
                    totalSize = getFileTotalSize();
                    if (totalSize <= 0) {
                        if (errorListener != null) {
                            errorListener.onError(ERROR_CODE.NETWORK_ERROR, "file size get failed");
                        }
                        break;
                    } else {
                        if (fileSizeListener != null) {
                            fileSizeListener.onFileSize(totalSize);
                        }
                    }
                }

                // 已经有部分文件下载了
                if (!checkFileExistence()) {
                    if (Storage.hasEnoughExternalStorage(totalSize - completeSize)) {
                        isReady = true;
                    } else {
                        if (errorListener != null) {
                            errorListener.onError(ERROR_CODE.DISK_NO_SPACE, null);
                        }
                    }

                }
            }while(false);
        }catch(Exception e)
        {
            e.printStackTrace();
            if (errorListener != null) {
                errorListener.onError(ERROR_CODE.PREPARE_FILE, e.getMessage());
            }
            isReady=false;
        }
        return isReady;
    }

    private boolean checkFileExistence(){
        // completeSize is taken from the file's length on disk, so resuming continues after the
        // last byte written. If reading that length fails, completeSize keeps its previous value.
        if(downloadFileUtils.fileExists(fileName)){
            // 重新被启动时，加上已经下载的部分
            try {
                completeSize = downloadFileUtils.getFileSize(fileName);
                if(progressListener!=null){
                    progressListener.onProgressUpdate(completeSize);
                }
                // the file was already downloaded completely
                if(completeSize >= totalSize){
                    d_finish();
                    return true;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Each pass of the outer loop is one connection attempt on getUsingUrl(). It returns on
     * completion, on STOPPED, or when the error listener is told retries are exhausted. It breaks
     * when handleException or a full disk ends the retries.
     */
    private void download() {
        boolean needNewChance;
        while(true) {
            BufferedOutputStream bos = null;
            InputStream is = null;
            try {
                String url = getUsingUrl();
                URL iurl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) iurl.openConnection();
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(30 * 1000);
                conn.setRequestMethod("GET");
                if(completeSize>=totalSize){
                    // keep the requested range non-empty
                    totalSize = completeSize + 1;
                }
                // With 4000 bytes done and a total of 10000, the header reads "bytes=4000-10000".
                // If the file on disk already held 10000, totalSize is first raised to 10001,
                // giving "bytes=10000-10001".
                conn.setRequestProperty("Range", "bytes=" + completeSize + "-" + totalSize);

                LorriDorLog.d("taltedor_dancing", "DownloadInfo -- DownloadThread. 开始下载设置。范围："+completeSize + "-" + totalSize);

                is = conn.getInputStream();
                if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // The server sent the whole body, so the file is written again from the start.
                    completeSize = 0;
                }
                // Opened in append mode when resuming so resumed bytes follow what is already on disk.
                FileOutputStream fos = new FileOutputStream(Storage.getDownloadPath(downloadFileUtils.getContext(), Const.CACHE_DIR_DOWNLOAD)+"/"+fileName,completeSize > 0);
                bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[16384];
                int length = 0;
                long preTime = System.currentTimeMillis();
                // Ensures onDataReceiving fires once per run of reading rather than on every
                // chunk. It is reset on pause so the first chunk after a resume fires it again.
                Boolean reportState = false;

                LorriDorLog.d("taltedor_dancing","DownloadInfo -- DownloadThread. 开始下载文件。");

                while ((length = is.read(buffer)) != -1) {
                    if(reportState == false && dataReceivingListener != null){
                        dataReceivingListener.onDataReceiving();
                    }
                    reportState = true;
                    // write received
                    bos.write(buffer, 0, length);
                    completeSize+=length;

                    if(progressListener != null){
                        progressListener.onProgressUpdate(completeSize);
                    }

                    if (velocityListener != null) {
                        // Reports the bytes of this chunk and the milliseconds since the previous
                        // chunk, or since the connection was opened for the first chunk.
                        velocityListener.onVelocityUpdate(length, System.currentTimeMillis() - preTime);
                    }
                    preTime = System.currentTimeMillis();

                    // Set by d_stop. Returning here still closes both streams in the finally
                    // block.
                    if (state == State.STOPPED) {
                        return;
                    }

                    // The state is checked again under the monitor because d_resume may have set
                    // STARTED between the first check and taking the lock, and then no wait
                    // happens. Flushing first makes the file on disk match completeSize while
                    // paused. wait() releases the monitor until d_resume in PAUSED calls notify.
                    if (state == State.PAUSING) {
                        synchronized (this) {
                            if (state == State.PAUSING) {
                                bos.flush();
                                setState(State.PAUSED);
                                reportState = false;
                                if (dataReceivingListener != null) {
                                    dataReceivingListener.onDataReceivingStopped();
                                }
                                LorriDorLog.d("taltedor_dancing", "downloadThread paused");
                                // If d_stop interrupts the thread here, wait throws
                                // InterruptedException. The catch block passes it to
                                // handleException, which reports THREAD_INTERRUPTED and gives no
                                // retry.
                                wait();
                                LorriDorLog.d("taltedor_dancing", "download resumed");
                            }
                        }
                    }
                }
                // The stream ended. A full file finishes the task and remembers its host. A short
                // file counts as one failed attempt, and the outer loop reconnects from
                // completeSize on the URL chosen by getNextChance.
                if(completeSize>=totalSize){
                    bos.flush();
                    bos.close();
                    d_finish();
                    if(bestHostSelector != null){
                        // Saves the host of the URL that completed, so reOrderHost moves it to the
                        // front next time.
                        bestHostSelector.saveBestHost(downloadUrls.get(tryPosition));
                    }
                    return;
                }else {
                    bos.flush();
                    if(getNextChance()){
                        reportTryFailure(iurl.toString(), "time out");
                    }
                    else{
                        if(errorListener != null){
                            errorListener.onError(ERROR_CODE.NETWORK_ERROR, "time out");
                            return;
                        }
                    }
                }
            }
            catch (Exception e) {
                String failedUrl = getUsingUrl();
                reportTryFailure(failedUrl, e.getMessage());
                ERROR_CODE errCode = null;
                String reason = null;
                if(e instanceof ProtocolException){
                    needNewChance = handleException(e);
                } else if(e.getClass().equals(IOException.class)){
                    if(Storage.getAvailableExternalMemorySize()<=0){
                        errCode = ERROR_CODE.DISK_NO_SPACE;
                        needNewChance = false;
                    }else{
                        needNewChance = handleException(e);
                    }
                }else {
                    needNewChance =handleException(e);
                }

                e.printStackTrace();
                if(!needNewChance)
                {
                    // Only the disk-full case is reported here, because handleException reports
                    // its own errors.
                    if(errorListener != null&&errCode!=null){
                        errorListener.onError(errCode, reason);
                    }
                    break;
                }
            }
            finally {
                // Runs after every attempt, including the return paths, so no stream stays open
                // between retries.
                closeQuietly(bos);
                closeQuietly(is);
            }
        }

    }

    /**
     * An InterruptedException, raised when d_stop interrupts a paused thread, never gets a retry.
     * Any other exception uses up one attempt through getNextChance. When no retry remains, the
     * state becomes STOPPED under the monitor, matching how the control methods change it.
     */
    private boolean handleException(Exception e) {
        boolean needNewChance = false;
        if(e.getClass().equals(InterruptedException.class)) {
            if (errorListener != null) {
                errorListener.onError(ERROR_CODE.THREAD_INTERRUPTED, null);
            }
        } else {
            needNewChance = handleTimeoutException(e);
            if(!needNewChance) {
                if (errorListener != null) {
                    errorListener.onError(ERROR_CODE.NETWORK_ERROR, "download timed out after tried all available hosts");
                }
            }
        }

        // stop the task when no retry is left
        if(!needNewChance) {
            synchronized (this) {
                setState(State.STOPPED);
            }
        }
        return needNewChance;
    }

    boolean handleTimeoutException(Exception e) {
        return getNextChance();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get next chance
     * @return true if have another chance or false if there is no chance anymore
     */
    private boolean getNextChance(){
        // With MAX_TRY 3 and two URLs, the first two failures retry URL 0. The third failure moves
        // to URL 1 and resets the count. Three more failures push tryPosition to 2, which is past
        // the end, so false is returned. Each URL thus gets three attempts in total.
        boolean newChanceCreated = false;
        ++retryTime;
        if (retryTime >= MAX_TRY) {
            ++tryPosition;
            retryTime = 0;
            if(tryPosition < downloadUrls.size()){
                newChanceCreated = true;
            }
        }
        else {
            newChanceCreated = true;
        }

        return newChanceCreated;
    }

    /**
     * 收集文件下载失败信息
     * @param url
     * @param reason
     */
    private void reportTryFailure(String url, String reason){
        Map<String,String> params = new HashMap<String, String>();
        params.put("url",url);
        params.put("reason", reason);
        params.put("videoId", String.valueOf(videoId));
    }

    @Override
    public void run() {
        // Reorders this object's own copy of the URLs, so tryPosition 0 points at the preferred
        // host.
        if(bestHostSelector != null){
            downloadUrls = bestHostSelector.reOrderHost(downloadUrls);
        }
        setState(State.STARTED);
        boolean isReady =getFileInfo();
        if (isReady) download();
        LorriDorLog.d("download", "download " + fileName+"thread return");
    }

    @Override
    public synchronized void start(){
        try {
            d_start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates the required settings and puts the task into INIT. It must be called before
     * start().
     */
    public synchronized void d_inited() throws Exception {
        if (downloadUrls == null || downloadUrls.size() <= 0 || fileName == null || fileName.length() <= 0
                || downloadFileUtils == null) {
            throw new Exception("download thread is not ready");
        }
        state = State.INIT;
    }

    public synchronized void d_start() throws Exception {
        switch (state) {
            case INIT:
                setState(State.STARTING);
                // Launches the thread and so runs run(). It is reached only from INIT, so a
                // STOPPED task, which cannot be restarted, throws instead.
                super.start();
                break;
            case STARTING:
            case STARTED:
                break;
            case STOPPED:
                throw new DownloadThreadDiedException(fileName);
            default:
                throw new Exception("download task can't be started at state "+state);
        }
    }
    
    /**
     * Only requests a pause. The download thread completes it after its next chunk by flushing,
     * setting PAUSED and waiting.
     */
    public synchronized void d_pause() throws Exception {
        switch (state) {
            case STARTING:
            case STARTED:
                setState(State.PAUSING);
                break;
            case STOPPED:
                throw new DownloadThreadDiedException(fileName);
            case PAUSED:
            case PAUSING:
                break;
            default:
                throw new Exception("download task can't be paused at state "+state);
        }
    }

    /**
     * From PAUSED, notify wakes the download thread's wait. From PAUSING, setting STARTED before
     * the thread reaches its check cancels the pause, so no wait occurs.
     */
    public synchronized void d_resume() throws Exception {
        switch (state) {
            case STARTING:
            case STARTED:
                break;
            case STOPPED:
                throw new DownloadThreadDiedException(fileName);
            case PAUSED:
                setState(State.STARTED);
                this.notify();
                break;
            case PAUSING:
                setState(State.STARTED);
                break;
            default:
                throw new Exception("download task can't be resumed at state "+state);
        }
    }

    public synchronized void d_stop() throws Exception {
        switch (state) {
            case STARTING:
            case STARTED:
            case PAUSED:
            case PAUSING:
                setState(State.STOPPED);
                // The interrupt is what breaks a paused thread out of wait(). A running loop
                // instead sees STOPPED after its next chunk.
                this.interrupt();
                break;
            case STOPPED:
                break;
            default:
                throw new Exception("download task can't be stopped at state "+state);
        }
    }

    /**
     * Only a STARTED task becomes FINISHED. If the last chunk arrives while PAUSING, the state is
     * left as it is.
     */
    private void d_finish() {
        switch (state) {
            case STARTED:
                setState(State.FINISHED);
                break;
            default:
                break;
        }
    }

    /**
     * Listeners hear only real changes, and they are called on whichever thread changed the state.
     */
    private void setState(State state) {
        if (this.state != state) {
            this.state = state;
            if (stateListener != null) {
                stateListener.onState(state);
            }
        }
    }

    public boolean isStarted() {
        return (state == State.STARTED);
    }

    public boolean isPausing() {
        return (state == State.PAUSING);
    }

    public boolean isPaused() {
        return (state == State.PAUSED);
    }

    public boolean isStopped() {
        return (state == State.STOPPED);
    }

    public boolean isFinished() {
        return (state == State.FINISHED);
    }

    public boolean isStarting() {
        return (state == State.STARTING);
    }

    /**
     * A task that is pausing or paused is not counted as active.
     */
    public boolean isActive() {
        return (isStarted() || isStarting());
    }

    /**
     * Its message is the file name after the fixed prefix.
     */
    class DownloadThreadDiedException extends Exception {
        static final String prefix = "download thread has died ";
        String message;
        public DownloadThreadDiedException(String message) {
            this.message = message;
        }
        @Override
        public String getMessage() {
            return prefix+message;
        }
    }

    enum ERROR_CODE{DISK_NO_SPACE, NETWORK_ERROR, PREPARE_FILE, THREAD_INTERRUPTED}

    interface ProgressListener {
        /**
         * Receives the total bytes on disk so far, not the size of the last chunk.
         */
        void onProgressUpdate(long length);
    }

    interface VelocityListener {
        void onVelocityUpdate(long size, long time);
    }

    interface FileSizeListener {
        void onFileSize(long size);
    }

    interface StateListener {
        void onState(State state);
    }

    interface ErrorListener {
        void onError(ERROR_CODE errorCode, String message);
    }

    /**
     * onDataReceiving fires at the first chunk after a start or resume, and onDataReceivingStopped
     * fires when a pause takes effect.
     */
    interface DataReceivingListener {
        void onDataReceiving();
        void onDataReceivingStopped();
    }
}
