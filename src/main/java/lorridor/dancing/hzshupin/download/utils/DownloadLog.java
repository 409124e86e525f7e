package lorridor.dancing.hzshupin.download.utils;

import android.util.Log;

import lorridor.dancing.hzshupin.utils.Const;

/**
 * Log of the download engines; nothing is written while Const.DEBUG_DOWNLOAD is off. Messages
 * without a tag go under Const.LOG_DOWNLOAD.
 */
public class DownloadLog {

    public static void d(String tag, String msg) {
        if (Const.DEBUG_DOWNLOAD) {
            // String.valueOf logs a null msg as the text "null" instead of passing null to Log.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String msg) {
        // This goes through the two-argument form, so the DEBUG_DOWNLOAD check stays in one place.
        i(Const.LOG_DOWNLOAD, msg);
    }

    public static void i(String tag, String msg) {
        if (Const.DEBUG_DOWNLOAD) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Const.DEBUG_DOWNLOAD) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
