package lorridor.dancing.hzshupin.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Where downloads are kept and how much room the external storage has left.
 */
public class Storage {

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the external storage; 0 when it is not mounted.
     */
    public static long getAvailableExternalMemorySize() {
        if (!externalMemoryAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long getters keep large storage from overflowing an int; they need API 18 or later.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * True when the external storage has more than size bytes free.
     */
    public static boolean hasEnoughExternalStorage(long size) {
        // Exactly size bytes free counts as not enough.
        return getAvailableExternalMemorySize() > size;
    }

    /**
     * The relative folder (e.g. Const.CACHE_DIR_DOWNLOAD) under the external storage root, or
     * under the app's files folder when no external storage is mounted.
     */
    public static String getDownloadPath(Context context, String folder) {
        // The root is chosen on every call, so the path changes when storage is mounted or
        // removed.
        File root = externalMemoryAvailable() ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        return root.getAbsolutePath() + File.separator + folder;
    }
}
