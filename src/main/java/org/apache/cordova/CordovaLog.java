package org.apache.cordova;

import android.util.Log;

/**
 * Debug logging for the org.apache.cordova helpers.
 */
public class CordovaLog {

	public static void d(String tag, String msg) {
		// Every message goes to Logcat at debug level.
		Log.d(tag, msg);
	}
}
