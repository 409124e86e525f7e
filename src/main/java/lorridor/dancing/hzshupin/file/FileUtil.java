package lorridor.dancing.hzshupin.file;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lorridor.dancing.hzshupin.utils.Const;

/**
 * File and folder helpers for stored pictures and caches.
 */
public class FileUtil {

    private static final String DIR_IMAGE = "image";

    /**
     * The app's picture folder on the external storage, "lorridor/image" under its root.
     */
    public static String getSDCardAppImagePath() {
        // This only builds the path; the folder may not exist yet, so call createDir before
        // writing.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + Const.CACHE_DIR_DATA + File.separator + DIR_IMAGE;
    }

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory comes first so that an existing folder counts as success, since mkdirs
        // returns false when the folder is already there. A plain file at the path gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * Deletes the file if there is one.
     */
    public static void deleteFile(String path) {
        if (path != null) {
            // The result of delete is dropped, so a missing file or a failed delete goes
            // unnoticed.
            new File(path).delete();
        }
    }

    /**
     * Copies the file at fromPath to toPath, replacing what is there. Note the order: destination
     * first.
     */
    public static void fileCopy(String toPath, String fromPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);
            // The copy reads in 8 KB chunks. The last read may be short, which is why only length
            // bytes are written.
            byte[] buffer = new byte[8 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            // A failed open or copy is only printed, so the caller gets no signal, and toPath may
            // hold only the bytes written so far.
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
