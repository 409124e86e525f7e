package lorridor.dancing.hzshupin.download.manage;

import android.os.Process;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.Storage;

/**
 * Runnable that executes the downloading method defined in a DownloadTask
 * object.
 *
 */
public class DownloadRunnable implements Runnable {
    /**
     * Callbacks the runnable uses to report back to its owning task.
     */
    interface DownloadRunnableMethod {
        public void setDownloadThread(Thread thread);

        public void updateFileSize(long fileSize);

        public void updateProgressbar(long downloadSize, long fileSize);

        public void showDownloadSpeed(long readSize, long delay);

        public void updateDownloadStatus(int downloadStatus);

        public String getFileName();

        public String getDownloadUrl();

        public DownloadTask getDownloadTask();
    }

    final DownloadRunnableMethod downloadTask; // To provide a hook to the calling thread and to
    // other instances of DownloadRunnable

    final DownloadFileUtils downloadFileUtils;
    /**
     * Both sizes are in bytes; completeSize is the resume offset and persists across runs of the
     * same runnable.
     */
    long totalSize = 0;// 视频总大小
    long completeSize = 0;// 完成下载的大小

    /**
     * This constructor creates an instance of DownloadRunnable and stores in
     * it a reference to the DownloadTask instance that instantiated it.
     *
     * @param downloadTask The DownloadTask, which implements
     *                     DownloadRunnableMethod and provides a hook to this object.
     */
    DownloadRunnable(DownloadRunnableMethod downloadTask, DownloadFileUtils downloadFileUtils) {
        this.downloadTask = downloadTask;
        // 保存文件缓存读写工具类
        this.downloadFileUtils = downloadFileUtils;
    }

    /**
     * This method actually downloads the file in the download thread.
     */
    private void download() {
        HttpURLConnection conn = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        try {
            DownloadLog.i("URL " + downloadTask.getDownloadUrl());
            // Catches a stop issued before the download began.
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }

            // 获取下载文件完整大小
            totalSize = getFileTotalSize();
            downloadTask.updateFileSize(totalSize);

            URL url = new URL(downloadTask.getDownloadUrl());
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(30 * 1000);
            conn.setRequestMethod("GET");

            // 设置开始位置和结束位置
            if (completeSize >= totalSize)
                totalSize = completeSize + 1;
            // Requests only the missing bytes, and the output file is opened in append mode to
            // continue the partial file only when the server honours the range.
            conn.setRequestProperty("Range", "bytes=" + completeSize + "-" + totalSize);
            DownloadLog.d("devtag_download",
                    "DownloadInfo -- DownloadThread. 开始下载设置。范围：" + completeSize + "-"
                            + totalSize);

            // 初始化缓存文件

            File dir = new File(Storage.getDownloadPath(DancingApplication.getInstance(), Const.CACHE_DIR_DOWNLOAD));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(Storage.getDownloadPath(DancingApplication.getInstance(), Const.CACHE_DIR_DOWNLOAD)
                    + File.separator + downloadTask.getFileName());
            file.createNewFile();

            // 设置缓存输出流
            is = conn.getInputStream();
            boolean append = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            if (!append)
                completeSize = 0;
            FileOutputStream fos = new FileOutputStream(Storage.getDownloadPath(DancingApplication.getInstance(),
                    Const.CACHE_DIR_DOWNLOAD) + File.separator + downloadTask.getFileName(), append);
            bos = new BufferedOutputStream(fos);
            // set buffer size
            byte[] buffer = new byte[16 * 1024];
            long preTime = System.currentTimeMillis();

            DownloadLog.d("devtag_download", "DownloadInfo -- DownloadThread. 开始下载文件。");
            downloadTask.updateDownloadStatus(DownloadStatus.STATUS_RUNNING);
            // isInterrupted() keeps the flag, so the check after the loop sees an interrupt that
            // ended the loop.
            while (!Thread.currentThread().isInterrupted()) {

                int length = is.read(buffer);
                if (length == -1)
                    break;

                bos.write(buffer, 0, length);

                completeSize = completeSize + length;

                downloadTask.updateProgressbar(completeSize, totalSize);
                long currentTime = System.currentTimeMillis();
                // Speed is reported per chunk: bytes read since the previous chunk and the elapsed
                // milliseconds.
                downloadTask.showDownloadSpeed(length, currentTime - preTime);
                preTime = currentTime;

            }

            if (Thread.interrupted()) {
                downloadTask.updateDownloadStatus(DownloadStatus.STATUS_STOPPED);
            }

            // The stream is closed here on completion; otherwise it is closed in finally.
            if (completeSize >= totalSize) {
                bos.flush();
                bos.close();
                downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FINISHED);
            }

        } catch (Exception e) {
            downloadTask.updateProgressbar(completeSize, totalSize);
            downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FAILED);
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null)
                conn.disconnect();
            // Sets the reference to the current Thread to null, releasing its
            // storage
            downloadTask.setDownloadThread(null);
            // Clears any leftover interrupt so a reused pool thread does not start its next task
            // already interrupted.
            Thread.interrupted();
        }
    }

    /**
     * 检查文件信息
     *
     * @return true if the file still needs to be downloaded
     */
    public boolean getFileInfo() {
        boolean result = false;
        try {

            // A nonzero totalSize from an earlier run is reused without another request.
            if (totalSize == 0) {
                // 获取文件总大小
                totalSize = getFileTotalSize();
                // A missing Content-Length gives -1 and is treated as failure.
                if (totalSize <= 0) {
                    downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FAILED);
                    return result;
                }
            }

            // 检测文件是否已存在
            if (!checkFileExistence()) {

                // 检查剩余空间
                if (!Storage.hasEnoughExternalStorage(totalSize - completeSize)) {
                    downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FAILED);
                    return result;
                }
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FAILED);
        }

        return result;
    }

    /**
     * Reads the existing partial size into completeSize; true only when the local file is already
     * complete.
     */
    private boolean checkFileExistence() {
        boolean result = false;

        if (downloadFileUtils.fileExists(downloadTask.getFileName())) {
            try {
                completeSize = downloadFileUtils.getFileSize(downloadTask.getFileName());
                downloadTask.updateProgressbar(completeSize, totalSize);
                if (completeSize >= totalSize) {
                    downloadTask.updateFileSize(completeSize);
                    downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FINISHED);
                    result = true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取下载文件总大小。 如果服务器未开启 Content-Length 响应头，则无法获取文件大小。
     * Gives up after a failed connection.
     *
     * @return the content length reported by the server
     */
    private long getFileTotalSize() {
        long result = 0;
        // A failure reports FAILED, clears the thread reference and returns 0.
        while (true) {
            try {
                URL url = new URL(downloadTask.getDownloadUrl());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 设置不使用GZIP压缩
                conn.setRequestProperty("Accept-Encoding", "identity");

                // 连接服务器
                conn.connect();
                result = conn.getContentLength();
                conn.disconnect();
                DownloadLog.d("devtag_download", "DownloadInfo -- InitThread. 获取文件【"
                        + downloadTask.getFileName() + "】总大小：" + result);
                break;
            } catch (Exception e) {
                e.printStackTrace();
                downloadTask.updateDownloadStatus(DownloadStatus.STATUS_FAILED);
                downloadTask.setDownloadThread(null);
                break;
            }
        }

        return result;
    }

    /*
     * 文件下载前核对本地文件和远程文件，避免本地已存在下载文件或者已存在完整文件
     */
    @Override
    public void run() {
        // Registers the thread so stop() can interrupt it.
        downloadTask.setDownloadThread(Thread.currentThread());
        // Moves the current Thread into the background
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Automatically downloads the file
        if (getFileInfo()) {
            download();
        }
    }
}
