package lorridor.dancing.hzshupin.playback.bufferingplay;

import android.os.Handler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a video into a local cache file on its own thread, started on construction. It
 * reports to the handler message 101 with the bytes written so far (a Long) after each chunk,
 * and 102 once the whole video is written.
 */
public class VideoDownloader implements Runnable {
	private static final int MSG_PROGRESS = 101;
	private static final int MSG_FINISHED = 102;

	private final Handler mHandler;
	private final String mRemoteUrl;
	private final String mLocalUrl;
	/**
	 * volatile so the loop on the download thread sees the flag that cancelDownload sets on
	 * another thread.
	 */
	private volatile boolean cancelled = false;

	public VideoDownloader(Handler handler, String remoteUrl, String localUrl) {
		mHandler = handler;
		mRemoteUrl = remoteUrl;
		mLocalUrl = localUrl;
		// The thread starts inside the constructor, so the download begins before the caller gets
		// the object back; the handler must be ready to receive by then.
		new Thread(this).start();
	}

	/**
	 * Stops the download after the chunk being written; no 102 is sent then.
	 */
	public void cancelDownload() {
		cancelled = true;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(mRemoteUrl).openConnection();
			InputStream is = connection.getInputStream();
			File cacheFile = new File(mLocalUrl);
			cacheFile.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(cacheFile, "rw");
			byte[] buf = new byte[10240];
			long written = 0;
			int size;
			try {
				// The flag is checked before each read, so a cancel takes effect after the current
				// chunk of up to 10240 bytes.
				while (!cancelled && (size = is.read(buf)) != -1) {
					raf.write(buf, 0, size);
					written += size;
					// The message object is the running total, e.g. 20480 after two full chunks.
					mHandler.obtainMessage(MSG_PROGRESS, Long.valueOf(written)).sendToTarget();
				}
			} finally {
				is.close();
				raf.close();
				connection.disconnect();
			}
			if (!cancelled) {
				mHandler.sendEmptyMessage(MSG_FINISHED);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
