package lorridor.dancing.hzshupin.utils;

import android.util.Log;

/**
 * App log over android.util.Log; nothing is written while Const.LOG_TEST_FLAG is off. A null
 * message is logged as "null".
 */
public class LorriDorLog {

    public static void d(String tag, String msg) {
        // The flag is checked inside each call, so callers still build the message text when
        // nothing is written.
        if (Const.LOG_TEST_FLAG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (Const.LOG_TEST_FLAG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (Const.LOG_TEST_FLAG) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Const.LOG_TEST_FLAG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Const.LOG_TEST_FLAG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
