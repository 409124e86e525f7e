/*
 * Caches a remote video into a local file and tracks how many bytes of it are stored. prepareVideo
 * reads the HTTP body into a file sized to the full length and tells the listener when enough is
 * cached. mHandler, handed to the VideoDownloader built in initParams, raises the same
 * videoCacheSize from messages. finishVideoPlay then cancels that downloader.
 */
package lorridor.dancing.hzshupin.playback.bufferingplay;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class BufferingPlayController {
	/**
	 * 204800 bytes; with full 10240-byte reads the count first exceeds it at chunk 21 (215040
	 * bytes), so the listener fires at chunks 21, 41, 61 and so on.
	 */
	private static final int READY_BUFF = 200 * 1024;
	private String remoteUrl;
	private String localUrl;
	private long videoTotalSize = 0;
	private long videoCacheSize = 0;
	private VideoDownloader vdl;
	private VideoStateListener stateListener;

	public BufferingPlayController(String url, VideoStateListener listener) {
		remoteUrl = url;
		stateListener = listener;
		initParams();
	}

	/**
	 * Field initializers run before the constructor body, so this handler already exists when
	 * initParams passes it on.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// The count only moves forward: a value no larger than the current one is ignored.
				if ((Long) msg.obj > videoCacheSize) {
					videoCacheSize = (Long) msg.obj;
				}
				break;
			case 102:
				videoCacheSize = videoTotalSize;
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void initParams() {
		if (remoteUrl != null) {
			// The millisecond timestamp gives each controller its own file; with a null remoteUrl,
			// localUrl and vdl stay null.
			localUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lorridor.tv/VideoCache/" + System.currentTimeMillis() + ".mp4";
			vdl = new VideoDownloader(mHandler, remoteUrl, localUrl);
		}
	}

	private void prepareVideo(boolean isready) throws IOException {
		URL url = new URL(remoteUrl);
		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		httpConnection.setConnectTimeout(3000);
		httpConnection.setRequestProperty("RANGE", "bytes=0-");
		InputStream is = httpConnection.getInputStream();
		videoTotalSize = httpConnection.getContentLength();
		// getContentLength returns -1 when the length is unknown; then no file is made and nothing
		// is cached.
		if (videoTotalSize != -1) {
			File cacheFile = new File(localUrl);
			if (!cacheFile.exists()) {
				cacheFile.getParentFile().mkdirs();
				cacheFile.createNewFile();
			}
			RandomAccessFile raf = new RandomAccessFile(cacheFile, "rws");
			raf.setLength(videoTotalSize);
			raf.seek(0);

			byte[] buf = new byte[10240];
			int size = 0;
			videoCacheSize = 0;
			int buffercnt = 0;
			while ((size = is.read(buf)) != -1) {
				// With isready true the loop stops after the first read, before anything is
				// written.
				if (isready)
					break;
				try {
					raf.write(buf, 0, size);
					videoCacheSize += size;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (videoCacheSize > READY_BUFF) {
					// notify on the first chunk past the threshold, then every 20 chunks
					if (buffercnt++ % 20 == 0) {
						stateListener.cacheVideoReady();
					}
				}
			}

			// Covers videos too short to pass the threshold inside the loop, so the listener hears
			// at least once.
			if (!isready) {
				stateListener.cacheVideoReady();
			}

			is.close();
			raf.close();
		}
	}

	private void finishVideoPlay() {
		if (URLUtil.isNetworkUrl(remoteUrl) && videoCacheSize == videoTotalSize) {
			System.out.println("add cache: " + remoteUrl + " --> " + localUrl);
		}
		vdl.cancelDownload();
	}

	public interface VideoStateListener {
		public abstract void cacheVideoReady();

		public abstract void videoStateUpdate();
	}
}
