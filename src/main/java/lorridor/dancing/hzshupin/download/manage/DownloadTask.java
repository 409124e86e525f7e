/*
 * Each instance is both a row of the ORMLite table video_download and the callback object handed
 * to its own DownloadRunnable. The static factory fills a new task from an ItemModel: the primary
 * and fallback URLs, the hash, the size, the MIME type, the file name and the save path. During a
 * download the runnable reports progress, speed samples, file length and status back through the
 * DownloadRunnableMethod callbacks. The task forwards these to DownloadManager and to any attached
 * DownloadingViewHolder. A status of 5 first triggers a SHA-1 check of the saved file against the
 * stored hash.
 */
package lorridor.dancing.hzshupin.download.manage;

import android.content.Context;
import android.webkit.URLUtil;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.download.utils.DownloadFileUtils;
import lorridor.dancing.hzshupin.download.utils.DownloadLog;
import lorridor.dancing.hzshupin.download.view.DownloadingViewHolder;
import lorridor.dancing.hzshupin.model.ItemModel;
import lorridor.dancing.hzshupin.model.MediaVideoNodeModel;
import lorridor.dancing.hzshupin.model.MediaVideoSourceModel;
import lorridor.dancing.hzshupin.utils.Const;
import lorridor.dancing.hzshupin.utils.Sha1;
import lorridor.dancing.hzshupin.utils.Storage;
import lorridor.dancing.hzshupin.utils.StringUtil;
import lorridor.dancing.hzshupin.utils.VideoGetInfo;

@DatabaseTable(tableName = "video_download")
public class DownloadTask implements DownloadRunnable.DownloadRunnableMethod {
	/**
	 * These strings equal the field names below, which ORMLite uses as column names by default.
	 */
	public static final String C_ID = "id";
	public static final String C_MEDIA = "mediaId";
	public static final String C_DOWNLOADSTATUS = "downloadStatus";

	@DatabaseField(generatedId = true, canBeNull = false)
	private int id;
	@DatabaseField
	private int mediaId = -1;
	@DatabaseField
	private String hash;
	@DatabaseField
	private long totalSize;

	@DatabaseField
	private long startTime = 0;
	@DatabaseField
	private long finishTime = 0;
	@DatabaseField
	private String mimeType = "";
	@DatabaseField
	private String title = "";
	/**
	 * 下载文件保存路径 全路径
	 */
	@DatabaseField(canBeNull = false)
	private String savePath = "";

	@DatabaseField
	private long fileTotalSize = 0;
	/**
	 * 下载状态
	 */
	@DatabaseField
	private int downloadStatus = 1;
	/*
	 * 下载类型
	 */
	@DatabaseField
	private int downloadType = 0;

	@DatabaseField(canBeNull = false)
	private String downloadUrl = "";
	@DatabaseField
	private String authorTeamName;
	@DatabaseField
	private int attenderViewCount = 0;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private int level = 0;
	@DatabaseField
	private int type = 0;
	@DatabaseField
	private boolean checksum = true;
	@DatabaseField()
	private String targetUrl;
	@DatabaseField()
	//分享后载地址
	private String shareUrl;
	@DatabaseField(persisted=false)
	private Context context=null;
	
	@DatabaseField()
	private String  fileName;
	@DatabaseField(persisted=false)
	private boolean isSelected;
	
	//备用地址
	private List<String> downloadUrls;

	/**
	 * Every instance runs this, including instances ORMLite builds when reading rows, so each gets
	 * its own runnable and file utils, and DancingApplication must already be available.
	 */
	public DownloadTask() {
		mFileUtils = DownloadFileUtils.getInstance(
				DancingApplication.getInstance(), Const.CACHE_DIR_DOWNLOAD);
		mDownloadRunnable = new DownloadRunnable(this, mFileUtils);
		sDownloadManager= DownloadManager.getInstance(DancingApplication.getInstance());
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	@Override
	public int hashCode() {
		// Uses only downloadUrl, so two tasks with the same URL hash alike; downloadUrl must be
		// non-null here.
		return downloadUrl.hashCode();
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public long getFileTotalSize() {
		return fileTotalSize;
	}

	public void setFileTotalSize(long fileTotalSize) {
		this.fileTotalSize = fileTotalSize;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	@Override
	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getAuthorTeamName() {
		return authorTeamName;
	}

	public void setAuthorTeamName(String authorTeamName) {
		this.authorTeamName = authorTeamName;
	}

	public int getAttenderViewCount() {
		return attenderViewCount;
	}

	public void setAttenderViewCount(int attenderViewCount) {
		this.attenderViewCount = attenderViewCount;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isChecksum() {
		return checksum;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public int getMediaId() {
		return mediaId;
	}

	public void setMediaId(int mediaId) {
		this.mediaId = mediaId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public boolean getChecksum() {
		return checksum;
	}

	public void setChecksum(boolean checksum) {
		this.checksum = checksum;
	}

	public List<String> getDownloadUrls() {
		return downloadUrls;
	}

	public void setDownloadUrls(List<String> downloadUrls) {
		this.downloadUrls = downloadUrls;
	}


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	// Check if download url is valid
	public boolean isValid() {
		// URLUtil.isNetworkUrl accepts only http and https URLs, so the empty default URL fails.
		return URLUtil.isNetworkUrl(downloadUrl);
	}

	@Override
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * itemModel.video is read before any null check, so it must be non-null; each download node
	 * must also hold at least one source.
	 */
	public static DownloadTask genertakeDownloadTask(ItemModel itemModel,String schema){
		DownloadTask downloadTask= new DownloadTask();
		downloadTask.setMediaId(itemModel.video.mediaId);
		if (itemModel.video != null && itemModel.video.downloadNodes != null
				&& itemModel.video.downloadNodes.size() > 0) {
			// If no source is picked, downloadUrl stays empty and hash stays null, so isValid
			// returns false and verification is skipped.
			MediaVideoSourceModel video = VideoGetInfo.getHigh(itemModel.video.downloadNodes);
			if (video != null) {
				downloadTask.setDownloadUrl(video.url);
				downloadTask.setHash(video.hash);
			}
		}
		ArrayList<String> urls=new ArrayList<String>();
		// Each node contributes the URL of its first source, in node order.
		for (int i = 0; itemModel.video.downloadNodes != null && i < itemModel.video.downloadNodes.size(); i++) {
			MediaVideoNodeModel model = itemModel.video.downloadNodes.get(i);
			urls.add(model.source.get(0).url);
		}
		downloadTask.setDownloadUrls(urls);
		downloadTask.setTitle(itemModel.title);
		downloadTask.setDownloadStatus(0);
		downloadTask.setImageUrl(itemModel.image);
		if (itemModel.video.downloadNodes != null && itemModel.video.downloadNodes.size() > 0) {
			// Size and MIME type always come from the first node's first source, which need not be
			// the source chosen above.
			downloadTask.setFileTotalSize(itemModel.video.downloadNodes.get(0).source.get(0).fileSize);
			downloadTask.setMimeType(itemModel.video.downloadNodes.get(0).source.get(0).mimeType);
		}
		downloadTask.setTargetUrl(schema);
		downloadTask
		.setAuthorTeamName(itemModel.authorUser != null ? itemModel.authorUser.nickname
				: itemModel.authorTeam.name);
		downloadTask.setAttenderViewCount(itemModel.attenderCount);
		downloadTask.setLevel(itemModel.level);
		downloadTask.setType(itemModel.type);
		// Must run after setDownloadUrl, since the suffix is taken from the chosen URL. For
		// example, mediaId 12 and title Waltz give 12_Waltz plus that suffix.
		downloadTask.setFileName(itemModel.video.mediaId+"_"+itemModel.title+StringUtil.getFileSuffix(downloadTask.getDownloadUrl()));
		// checkFileCorrectness rebuilds this same path from the download directory and fileName.
		downloadTask.setSavePath(Storage.getDownloadPath(DancingApplication.getInstance(), Const.CACHE_DIR_DOWNLOAD)
				+ File.separator + downloadTask.getFileName());
		return downloadTask;
	}

	///////////////////////////////////////////////////////
	DownloadRunnable mDownloadRunnable = null;
	/**
	 * Read and written only under the shared DownloadManager monitor through the accessors below.
	 */
	Thread mCurrentThread = null;
	/** A class that manages Downloader threads */
	DownloadManager sDownloadManager = null;
	/** A class that verify files information */
	private DownloadFileUtils mFileUtils = null;

	public Thread getCurrentThread() {
		// Locks the manager instance itself, so these accessors serialize with any manager code
		// that synchronizes on it.
		synchronized (sDownloadManager) {
			return mCurrentThread;
		}
	}

	public void setCurrentThread(Thread thread) {
		synchronized (sDownloadManager) {
			mCurrentThread = thread;
		}
	}

	Runnable getDownloadRunnable() {
		return mDownloadRunnable;
	}

	@Override
	public void setDownloadThread(Thread thread) {
		setCurrentThread(thread);

	}

	@Override
	public DownloadTask getDownloadTask() {
		return this;
	}

	public DownloadingViewHolder downloadingViewHolder;
	/**
	 * size and time accumulate speed samples until COUNT calls have arrived, then reset.
	 */
	long size=0;
	long time=0;
	public String downloadVelocity;
	private long downloadVelocityCount;
	int recevingTime = 0;
	final int COUNT = 50;
	public void setDownloadingViewHolder(DownloadingViewHolder downloadingViewHolder) {
		 this.downloadingViewHolder=downloadingViewHolder;
	}
	
	@Override
	public void updateProgressbar(long completeSize,long totalSize) {
		this.setFileTotalSize(completeSize);
		if (downloadingViewHolder != null) {
			final int progress = (int) (completeSize * 100 / totalSize);
			downloadingViewHolder.progressBar.setProgress(progress);
		}

	}
	
	@Override
	public void showDownloadSpeed(long size,long time) {
		recevingTime++;
		this.size+=size;
		this.time+=time;
		if (recevingTime == COUNT) {
			calcVelocity();
			this.size = 0;
			this.time = 0;
			recevingTime = 0;
			sDownloadManager.refreshDownloadSpeed(this);
		}		
	}
	private void calcVelocity() {
		// A time of 0 is forced to 1 so the division cannot fail.
		if (time == 0) {
			time = 1;
		}
		// Integer division over the batch totals; for example, 500000 over 2000 gives 250 per time
		// unit as passed in.
		downloadVelocityCount = size / time;
		downloadVelocity = StringUtil
				.getDownloadVelocity(downloadVelocityCount);

	}
	
	@Override
	public void updateDownloadStatus(int downloadStatus) {
		switch (downloadStatus) {
		// 如果已经下载完成检查完整性
		case 5:
			if (!checkFileCorrectness()) {
				downloadStatus = DownloadStatus.STATUS_FAILED;
			}
			break;
		}
		sDownloadManager.handleState(this,downloadStatus);

	}
	
	public int calculatePercentage() {
		// Uses the completed count in fileTotalSize; for example, 300 of 1200 gives 25, and an
		// unknown size of 0 gives 0.
		return totalSize==0 ? 0 :(int) (this.getFileTotalSize()*100 / totalSize);
	}

	/**
	 * Result of the most recent checkFileCorrectness call.
	 */
	boolean correctness;
	@Override
	public void updateFileSize(long fileSize) {
		// Stores the reported length as the percentage denominator and persists the task through
		// the manager.
		this.setTotalSize(fileSize);
		sDownloadManager.updateDownloadTask(this);

	}
	
	private boolean checkFileCorrectness() {
		// Starts true, so a skipped check, a null digest or any caught exception all count as a
		// pass.
		correctness = true;
		if (this.getHash() != null) {
			String correctChecksum = this.getHash();
			try {
				if(correctChecksum.length()>0&&!correctChecksum.equals("null")){
					// Built from fileName rather than savePath; it matches the factory's savePath
					// as long as both are unchanged.
					String filePath = Storage.getDownloadPath(
							DancingApplication.getInstance(),
							Const.CACHE_DIR_DOWNLOAD)
							+ File.separator+fileName;
					String checksum = Sha1.fileToSHA1(filePath);
					DownloadLog.i("getHash:" + correctChecksum
							+ "   File SHA-1:" + checksum);
					if (checksum != null) {
						correctness = checksum.equals(correctChecksum);
					}
					if (correctness) {
						DownloadLog.i("File check success");
					} else {
						DownloadLog.i("File check fail");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		// The result is written into the row and persisted whether or not a hash comparison
		// actually ran.
		this.setChecksum(correctness);
		DownloadManager.getInstance(DancingApplication.getInstance()).updateDownloadTask(this);
		return correctness;

	}
	

}
