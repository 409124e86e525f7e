/*
 * Keeps one process-wide instance that owns a single download directory and resolves every file
 * name against it to check, size, create, delete or clear files, and to launch the package
 * installer on a stored APK. The directory is chosen once, in the constructor. It comes from
 * Storage.getDownloadPath when external storage is mounted, or is the app cache dir otherwise, and
 * it is created if absent.
 */
package lorridor.dancing.hzshupin.download.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import lorridor.dancing.hzshupin.utils.Storage;

/**
 * 下载的文件的管理工具
 */
public class DownloadFileUtils {

	protected static volatile DownloadFileUtils uniqueFileCache;
	private Context mContext;
	private File fileDir; // 存放下载文件的目录

	/**
	 * Double-checked locking on the volatile field builds the instance once; later calls return
	 * that same instance and ignore their context and folder arguments.
	 */
	public static DownloadFileUtils getInstance(Context mContext, String folder) {
		if (uniqueFileCache == null) {
			synchronized (DownloadFileUtils.class) {
				if (uniqueFileCache == null) {
					uniqueFileCache = new DownloadFileUtils(mContext, folder);
				}
			}
		}
		return uniqueFileCache;
	}

	private DownloadFileUtils(Context context, String folder) {
		this.mContext = context;
		// Use external storage when mounted, otherwise the app cache dir
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			fileDir = new File(Storage.getDownloadPath(context, folder));
		} else {
			fileDir = context.getCacheDir();
		}
		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}
	}
	
	public Context getContext() {
		return mContext;
	}
	

	/**
	 * 判断文件是否存在
	 */
	public boolean fileExists(String filename) {
		File f = new File(fileDir, filename);
		return f.exists();
	}

	/**
	 * 返回文件大小
	 */
	public int getFileSize(String filename) throws IOException {
		File f = new File(fileDir, filename);
		int size = 0;
		if (f.exists()) {
			FileInputStream fis = null;
			fis = new FileInputStream(f);
			try {
				// The size is what available() reports on a freshly opened stream. A missing file
				// yields 0, and the stream is closed even if available() throws.
				size = fis.available();
			} finally {
				fis.close();
			}
		}
		return size;
	}

	/**
	 * 创建文件
	 */
	public void createFile(String filename) throws IOException {

		File f = new File(fileDir, filename);
		if (!f.exists()) {
			f.createNewFile();
		}
	}

	/**
	 * 删除文件
	 */
	public void deleteFile(String key) {
		File f = new File(fileDir, key);
		if (f.exists()) {
			f.delete();
		}
	}

	public File getFile(String url) {

		// The file name is the decimal hashCode of the URL, e.g. a hash of -123 gives a file named
		// "-123", so equal URLs always map to the same file.
		String filename = String.valueOf(url.hashCode());
		return new File(fileDir, filename);
	}

	/**
	 * 清除DownloadFileUtils所有的内容
	 */
	public void clear() {
		// listFiles returns null when the directory cannot be listed. Only direct children are
		// deleted, and delete() leaves a non-empty subdirectory in place.
		File[] files = fileDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public void openApkFile(final String filename) {
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets startActivity work when the stored context is not an Activity.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setDataAndType(Uri.fromFile(new File(fileDir, filename)),
				"application/vnd.android.package-archive");
		
		mContext.startActivity(installIntent);
	}

	public File getFileDir() {
		return fileDir;
	}

}
