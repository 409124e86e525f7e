package lorridor.dancing.hzshupin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import lorridor.dancing.hzshupin.DancingApplication;
import lorridor.dancing.hzshupin.constants.SharedPreferencesConstants;

/**
 * Screen, version and size helpers, and the login and settings values kept in the preferences
 * file SharedPreferencesConstants.SHAREDPREFERENCES_FILE ("tv.lorridor.xml"), the same file
 * BaseActivity, BaseFragment, HttpInfo and BaseHTTPClient read. The user id is stored under
 * LOGIN_USER, as BaseFragment.saveUser does, and the token under "token".
 */
public class Utils {

    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(SharedPreferencesConstants.SHAREDPREFERENCES_FILE, Context.MODE_PRIVATE);
    }

    private static void saveString(Context context, String key, String value) {
        // commit() writes at once and blocks until the file is saved, so a read right after sees
        // the new value.
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static void saveBoolean(Context context, String key, boolean value) {
        // Written with commit() as well, so the setting is on disk when this returns.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Returns "" when no user is logged in.
     */
    public static String getUserId(Context context) {
        return getPreferences(context).getString(SharedPreferencesConstants.LOGIN_USER, "");
    }

    /**
     * Saving "" logs the user out.
     */
    public static void saveUserId(Context context, String userId) {
        // Saving null removes the key, so getUserId then returns "" just as for a logout.
        saveString(context, SharedPreferencesConstants.LOGIN_USER, userId);
    }

    /**
     * The token is sent as the "token" cookie of every request.
     */
    public static void saveToken(String token) {
        // Uses the application instance, so the token can be saved without an activity at hand.
        saveString(DancingApplication.getInstance(), SharedPreferencesConstants.SHARED_TOKEN, token);
    }

    /**
     * Id of the newest notice seen; "0" when none has been seen yet.
     */
    public static String getNotificationId(Context context) {
        // Defaults to "0" rather than null, so callers always get text back.
        return getPreferences(context).getString(SharedPreferencesConstants.NOTIFICATION_ID, "0");
    }

    public static void saveNotificationId(Context context, String notificationId) {
        saveString(context, SharedPreferencesConstants.NOTIFICATION_ID, notificationId);
    }

    /**
     * Id of the newest feed message seen; "0" when none has been seen yet.
     */
    public static String getTweetId(Context context) {
        // Also defaults to "0" when nothing has been saved.
        return getPreferences(context).getString(SharedPreferencesConstants.FEED_LAST_ID, "0");
    }

    public static void saveTweetId(Context context, String tweetId) {
        saveString(context, SharedPreferencesConstants.FEED_LAST_ID, tweetId);
    }

    /**
     * Downloads over the mobile network are off until the user allows them.
     */
    public static boolean getEnableCellularNetworkDownload(Context context) {
        return getPreferences(context).getBoolean(SharedPreferencesConstants.ENABLE_CELLULARNETWORK_DOWNLOAD, false);
    }

    public static void saveEnableCellularNetworkDownload(Context context, boolean enable) {
        saveBoolean(context, SharedPreferencesConstants.ENABLE_CELLULARNETWORK_DOWNLOAD, enable);
    }

    /**
     * Push messages are on until the user turns them off.
     */
    public static boolean getEnablePushMessage(Context context) {
        return getPreferences(context).getBoolean(SharedPreferencesConstants.ENABLE_PUSH_MESSAGE, true);
    }

    public static void saveEnablePushMessage(Context context, boolean enable) {
        saveBoolean(context, SharedPreferencesConstants.ENABLE_PUSH_MESSAGE, enable);
    }

    public static int getScreenWidthPixels(Context context) {
        // Follows the current orientation, since the metrics change when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Width of the activity's display in its current orientation.
     */
    public static int getScreenWidthPixelsByDisplay(Activity activity) {
        Point size = new Point();
        // getSize leaves out some system decoration, so the result can be smaller than the
        // physical screen.
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.x;
    }

    /**
     * Height of the activity's display in its current orientation.
     */
    public static int getScreenHeightPixelsByDisplay(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size.y;
    }

    /**
     * Hides the status and navigation bars if shown, or shows them if hidden (immersive sticky).
     */
    public static void toggleShowHideyBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // XOR flips each flag, so a second call restores the bars as they were.
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The flags apply to the whole window at once.
        decorView.setSystemUiVisibility(flags);
    }

    public static int getSystemVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The app's version name, or "" if it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            // versionName comes from the installed package, not from the build settings at run
            // time.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A byte count as text, e.g. 512B, 20KB, 3.5MB or 1.25GB.
     */
    public static String generateFileSize(long size) {
        if (size >= Const.SIZE_GB) {
            // String.format uses the default locale, so the decimal mark may be a comma.
            return String.format("%.2fGB", (double) size / Const.SIZE_GB);
        } else if (size >= Const.SIZE_MB) {
            return String.format("%.1fMB", (double) size / Const.SIZE_MB);
        } else if (size >= Const.SIZE_KB) {
            // Kilobytes are cut to a whole number, while MB and GB keep decimals.
            return (size / Const.SIZE_KB) + "KB";
        }
        return size + "B";
    }

    /**
     * MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Const.ENCODING_UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives 0 to 255, so each byte prints as exactly two hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are required on every Java platform, so neither exception is expected
            // here.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
