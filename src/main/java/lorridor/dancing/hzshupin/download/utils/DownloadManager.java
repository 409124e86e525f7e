/*
 * Keeps the app's video downloads in two static in-memory lists, one for finished videos and one
 * for videos still in progress, loaded from database rows and checked against files in the
 * download cache directory. The singleton constructor fills both lists through
 * initDownloadVideosList. That method drops finished entries whose file is gone and resets
 * in-progress entries whose file is missing back to zero bytes. Start, pause, query and removal
 * calls match entries by video id and pass the work to each DownloadInfo. downloadFinished moves
 * an entry to the front of the finished list and notifies the listener. A two-thread pool is
 * offered for download work, and an optional TextView shows the summed speed at most about once
 * per 1000 time units.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lorridor.dancing.hzshupin.download.db.DBUtils;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.LorriDorLog;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.Utils;
import lorridor.dancing.hzshupin.utils.WebUtils;

public class DownloadManager {

	/**
	 * Created lazily, once, inside the class-locked getInstance.
	 */
	protected static volatile DownloadManager uniqueDownloadManager;

	/**
	 * Static so the static hasDownloadingTask can read it. initDownloadVideosList clears and
	 * refills the same list object, so references held elsewhere see the new contents.
	 */
	public static volatile List<DownloadInfo> mDownloadedVideos;

	public static volatile List<DownloadInfo> mDownloadingVideos;

	/**
	 * Only created and handed out here through getThreadMaps. It is a plain HashMap with no
	 * locking of its own.
	 */
	public Map<String, Object> mMapThreads;

	private ExecutorService mExecutorService = null; // 线程池

	/**
	 * Used both for the first pool and for any pool rebuilt in getmExecutorService.
	 */
	private static final int POOL_SIZE = 2; // 根据你的需求来设定
	private DownloadFinishListener mDownloadFinishListener;

	private DownloadFileUtils mFileUtils;
	private DBUtils mDBUtils;
	private Context mContext;
	
	// 用于显示当前下载状态的textview控件
	private TextView mTotalVelocityView;
	/**
	 * Time of the last label refresh, compared in updateTotalDownloadVelocity. It starts at 0, so
	 * the first call with a time above 1000 refreshes the label.
	 */
	private long mTotalVelocityUpdateTime;
	private boolean mUserPausedAll = false;
	
	/**
	 * DBUtils and the file helper must be set before initDownloadVideosList runs, because that
	 * method queries the database and checks files on disk.
	 */
	private DownloadManager (Context context) {
		mContext = context;
		mDBUtils = DBUtils.getInstance(context);
		mFileUtils = DownloadFileUtils.getInstance(context, Const.CACHE_DIR_DOWNLOAD);
		initDownloadVideosList();
		
		this.mExecutorService = (ExecutorService) Executors
				.newFixedThreadPool(POOL_SIZE);
		this.mMapThreads = new HashMap<String, Object>();
	}
	
	public void setDownloadFinishListener(DownloadFinishListener listener) {
		this.mDownloadFinishListener = listener;
	}

	/**
	 * Only the first caller's context is kept. Later calls ignore their argument and return the
	 * existing instance.
	 */
	public static synchronized DownloadManager getInstance(Context context) {

		if (uniqueDownloadManager == null) {
			uniqueDownloadManager = new DownloadManager(context);
		}

		return uniqueDownloadManager;
	}

	public Map<String, Object> getThreadMaps() {

		return mMapThreads;
	}

	/**
	 * If the pool has been shut down, for example by shutdownAndAwaitTermination, a new fixed pool
	 * of POOL_SIZE threads replaces it. Callers get a usable executor only through this getter,
	 * not through the field.
	 */
	public ExecutorService getmExecutorService() {
		if (mExecutorService != null && mExecutorService.isShutdown()) {
			mExecutorService = (ExecutorService) Executors
					.newFixedThreadPool(POOL_SIZE);
		}
		return mExecutorService;
	}
	
	/**
	 * Shuts down in two phases. First it waits up to 1 second for queued tasks to finish, then it
	 * calls shutdownNow to interrupt running tasks and waits up to 1 more second. An interrupt
	 * during either wait also forces shutdownNow.
	 */
	public void shutdownAndAwaitTermination () {
		mExecutorService.shutdown();
		try {
			if (!mExecutorService.awaitTermination(1, TimeUnit.SECONDS)){
				mExecutorService.shutdownNow();
			}
			if (!mExecutorService.awaitTermination(1, TimeUnit.SECONDS))
				System.err.println("Pool did not terminate");
		} catch (InterruptedException ie) {
			mExecutorService.shutdownNow();
		}
	}
	
	/**
	 * Rebuilds both lists from the database, then reconciles them with the disk. Only finished
	 * entries get a correctness flag. If checkFavedVideoList throws an IOException, the stack
	 * trace is printed and the lists stay as far as the reconciliation got.
	 */
	public void initDownloadVideosList () {
		if (mDownloadedVideos == null) {
			mDownloadedVideos = new ArrayList<DownloadInfo>();
		} else {
			mDownloadedVideos.clear();
		}
		Cursor cursor = mDBUtils.getDownloadedVideos();
		while (cursor.moveToNext()) {
			DownloadInfo di = generateDownloadInfoFromCursor(cursor);
			// A checksum of 0 maps to false, and any other value, such as 1, maps to true.
			di.setCorrectness(cursor.getInt(cursor.getColumnIndex("checksum")) == 0 ? false : true);
			mDownloadedVideos.add(di);
		}
		cursor.close();
		
		if (mDownloadingVideos == null) {
			mDownloadingVideos = new ArrayList<DownloadInfo>();
		} else {
			mDownloadingVideos.clear();
		}
		
		Cursor downloadingCursor = mDBUtils.getDownloadingVideos();
		while (downloadingCursor.moveToNext()) {
			mDownloadingVideos.add(generateDownloadInfoFromCursor(downloadingCursor));
		}
		downloadingCursor.close();
		
		try {
			checkFavedVideoList();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless the device is on wifi. When the known total is above 1, entries that are
	 * already complete or already running are skipped. For example, total 500 with 500 complete is
	 * skipped, but total 0 is always started.
	 */
	public void startAllDownloadTask () {
		if (!WebUtils.isWifiNetwork(mContext)) {
			return;
		}
		int videoSize = mDownloadingVideos.size();
		for (int i = 0; i < videoSize; i++) {
			DownloadInfo info = mDownloadingVideos.get(i);
			if (info.getTotalSize() > 1 && (info.getCompleteSize() >= info.getTotalSize() || info.isDownloading()))
				continue;
			info.startDownload(null);
		}
	}
	
	/**
	 * Starts every entry with the matching id. Unlike startAllDownloadTask, it does not check the
	 * network.
	 */
	public void startDownloadTask (int videoId) {
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.getVideoId() == videoId) {
				info.startDownload(null);
			}
		}
	}
	
	public void pauseAllDownloadTask () {
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.isDownloading()) {
				info.pauseDownload();
			}
		}
	}
	
	public void pauseDownloadTask (int videoId) {
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.getVideoId() == videoId) {
				info.pauseDownload();
			}
		}
	}
	
	/**
	 * For finished entries with a missing file, the database record and the list entry are
	 * removed, and --i keeps the next entry from being passed over. For example, with [A,B] and A
	 * missing, i goes to -1 and then to 0, which is now B. For in-progress entries with a missing
	 * file, the complete size is set to 0 in the database and in memory, and an empty file is
	 * created so the download restarts from the beginning.
	 */
	private void checkFavedVideoList() throws IOException {
		if (mDownloadedVideos != null) {
			for (int i=0; i<mDownloadedVideos.size(); ++i) {
				DownloadInfo info = mDownloadedVideos.get(i);
				if (!mFileUtils.fileExists(info.getFileName())) {
					// 表明此文件被删除了
					mDBUtils.deleteDownloadRecord(info.getVideoId());
					mDownloadedVideos.remove(i);
					--i;
				}
			}
		}

		if (mDownloadingVideos != null) {
			for (DownloadInfo info: mDownloadingVideos) {
				if (!mFileUtils.fileExists(info.getFileName())) {
					mDBUtils.updateCompleteSize(info.getVideoId(), 0L);
					mFileUtils.createFile(info.getFileName());
					info.setCompleteSize(0L);
				}
			}
		}
	}
	
	/**
	 * Copies the same columns into both the task object and the info object. The downloading flag
	 * is set to false because nothing runs right after loading. The checksum column is not read
	 * here; initDownloadVideosList sets it for finished rows.
	 */
	private DownloadInfo generateDownloadInfoFromCursor (Cursor cursor) {
		DownloadInfo info = new DownloadInfo(mContext);
		info.getDownloadTask().setMediaId(cursor.getInt(cursor.getColumnIndex("vid")));
		info.getDownloadTask().setTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.getDownloadTask().setImageUrl(cursor.getString(cursor.getColumnIndex("image")));
		info.getDownloadTask().setDownloadUrl(cursor.getString(cursor.getColumnIndex("url")));
		info.getDownloadTask().setFileTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
		info.getDownloadTask().setTargetUrl(cursor.getString(cursor.getColumnIndex("targeturl")));
		info.getDownloadTask().setAuthorTeamName(cursor.getString(cursor.getColumnIndex("authorteamname")));
		info.getDownloadTask().setType(cursor.getInt(cursor.getColumnIndex("type")));
		info.getDownloadTask().setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		info.getDownloadTask().setAttenderViewCount(cursor.getInt(cursor.getColumnIndex("attenderviewcount")));
		info.getDownloadTask().setDownloadStatus(3);
		
		info.setVideoId(cursor.getInt(cursor.getColumnIndex("vid")));
		info.setVideoTitle(cursor.getString(cursor.getColumnIndex("title")));
		info.setVideoImage(cursor.getString(cursor.getColumnIndex("image")));
		info.setVideoDownloadUrl(cursor.getString(cursor.getColumnIndex("url")));
		info.setFileName(cursor.getString(cursor.getColumnIndex("filename")));
		info.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
		info.setCompleteSize(cursor.getLong(cursor.getColumnIndex("complete_size")));
		info.setAuthorTeamName(cursor.getString(cursor.getColumnIndex("authorteamname")));
		info.setType(cursor.getInt(cursor.getColumnIndex("type")));
		info.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
		info.setAttenderViewCount(cursor.getInt(cursor.getColumnIndex("attenderviewcount")));
		info.setShareLink(cursor.getString(cursor.getColumnIndex("share_link")));
		info.setTargetUrl(cursor.getString(cursor.getColumnIndex("targeturl")));
		info.setDownloading(false);
		return info;
	}
	
	/**
	 * Duplicates are found through DownloadInfo.equals. A match means nothing is added and nothing
	 * is started. No network check is made.
	 */
	public void addDownloadingTask (DownloadInfo info) {
		if (!mDownloadingVideos.contains(info)) {
			mDownloadingVideos.add(info);
			info.startDownload(null);
		}
	}
	
	/**
	 * The first entry with a matching id decides the result.
	 */
	public boolean videoIsDownloading (int vid) {
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.getVideoId() == vid) {
				return info.isDownloading();
			}
		}
		return false;
	}
	
	public boolean videoIsDownloaded (int vid) {
		for (DownloadInfo info : mDownloadedVideos) {
			if (info.getVideoId() == vid) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the entry from memory only. The database row and the file are left as they are.
	 */
	public void removeDownloadingTask (int videoId) {
		for (int i=0; i<mDownloadingVideos.size(); ++i) {
			DownloadInfo info = mDownloadingVideos.get(i);
			if (info.getVideoId() == videoId) {
				mDownloadingVideos.remove(i);
			}
		}
	}
	
	/**
	 * Puts the entry at index 0, so the finished list runs newest first. The listener is called
	 * even when no entry matched.
	 */
	public void downloadFinished (int videoId) {
		for (int i=0; i<mDownloadingVideos.size();++i) {
			DownloadInfo info = mDownloadingVideos.get(i);
			if (info.getVideoId() == videoId) {
				mDownloadingVideos.remove(i);
				mDownloadedVideos.add(0, info);
			}
		}
		if (mDownloadFinishListener != null) {
			mDownloadFinishListener.onDownloadFinish();
		}
	}
	
	/**
	 * Deletes the file, the database record and the list entry, in that order.
	 */
	public void removeDownloadedInfo (int videoId) {
		for (int i=0; i<mDownloadedVideos.size(); ++i) {
			DownloadInfo info = mDownloadedVideos.get(i);
			if (info.getVideoId() == videoId) {
				mFileUtils.deleteFile(info.getFileName());
				mDBUtils.deleteDownloadRecord(videoId);
				mDownloadedVideos.remove(i);
			}
		}
	}
	
	/**
	 * Searches the finished list first, so if an id is in both lists the finished entry is
	 * returned. Returns null when neither list has the id.
	 */
	public DownloadInfo getDownloadInfo (int videoId) {
		for (DownloadInfo info : mDownloadedVideos) {
			if (info.getVideoId() == videoId) {
				return info;
			}
		}
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.getVideoId() == videoId) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * Adds up the counts of every in-progress entry, paused ones included, and formats the total
	 * through StringUtil.
	 */
	public String getTotalDownloadVelocity() {
		long velocityCount = 0;
		for (DownloadInfo info : mDownloadingVideos) {
			velocityCount += info.getDownloadVelocityCount();
		}
		return StringUtil.getDownloadVelocity(velocityCount);
	}
	
	public void setTotalVelocityView (TextView view) {
		this.mTotalVelocityView = view;
	}
	
	/**
	 * Refreshes only when more than 1000 has passed since the last refresh. For example, with the
	 * last refresh at 5000, a call at 5800 is skipped, while a call at 6001 updates the label and
	 * stores 6001. It calls setText, so it must run on the thread that owns the view.
	 */
	public void updateTotalDownloadVelocity(long updateTime) {
		if (mTotalVelocityView != null) {
			if (updateTime - mTotalVelocityUpdateTime > 1000) {
				if (hasDownloadingTask()) {
					mTotalVelocityView.setText(getTotalDownloadVelocity());
				} else {
					mTotalVelocityView.setText("全部暂停中");
				}
				mTotalVelocityUpdateTime = updateTime;
			}
		}
	}

	
	/**
	 * Adds up the total sizes of the finished entries, not their downloaded byte counts.
	 */
	public String getTotalDownloadedSize () {
		long totalSize = 0;
		for (DownloadInfo info : mDownloadedVideos) {
			totalSize += info.getTotalSize();
		}
		return Utils.generateFileSize (totalSize);
	}
	/**
	 * Reads the static list, so an instance must exist before this is called.
	 */
	public static boolean hasDownloadingTask () {
		for (DownloadInfo info : mDownloadingVideos) {
			if (info.isDownloading()) {
				return true;
			}
		}
		return false;
	}
	
	public void testDownloadListContent () {
		LorriDorLog.d("taltedor_dancing", "TEST===========================DownloadList==============================");
		LorriDorLog.d("taltedor_dancing", "Downloaded ==>");
		for (DownloadInfo info : mDownloadedVideos) {
			LorriDorLog.d("taltedor_dancing", info.toString());
		}
		LorriDorLog.d("taltedor_dancing", "Downloading ==>");
		for (DownloadInfo info : mDownloadingVideos) {
			LorriDorLog.d("taltedor_dancing", info.toString());
		}
	}
	public boolean ismUserPausedAll() {
		return mUserPausedAll;
	}
	public void setmUserPausedAll(boolean mUserPausedAll) {
		this.mUserPausedAll = mUserPausedAll;
	}
	
	/**
	 * Called by downloadFinished after each completion.
	 */
	public interface DownloadFinishListener {
		void onDownloadFinish();
	}
}
