/*
 * Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface); not the vendor's code.
 * No push server is reached: the alias, tags and stopped state this device registers are kept in
 * the app's own preferences, and every request succeeds.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";
    private static final String KEY_STOPPED = "stopped";

    private static boolean sDebugMode;

    /** When on, each registration is written to the log. */
    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * Only logs; JPush registers the device with its push service here.
     */
    public static void init(Context context) {
        log("init " + context.getPackageName() + (isPushStopped(context) ? " (stopped)" : ""));
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
        prefs(context).edit().putString(KEY_ALIAS, alias).putStringSet(KEY_TAGS, new HashSet<String>(tags)).apply();
        log("alias " + alias + ", tags " + tags);
    }

    /**
     * Replaces the tags and leaves the alias as it is; the callback, when given, is told of
     * success with the current alias.
     */
    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putStringSet(KEY_TAGS, new HashSet<String>(tags)).apply();
        log("tags " + tags);
        if (callback != null) {
            // Called at once with 0; JPush calls back later with its server's code.
            callback.gotResult(0, prefs.getString(KEY_ALIAS, null), tags);
        }
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
        log("stopped");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
        log("resumed");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String message) {
        if (sDebugMode) {
            Log.d(TAG, message);
        }
    }
}
