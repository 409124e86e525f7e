package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Process-wide holder of the request queue that all API requests go through.
 */
public class VolleyHelper {

	private static VolleyHelper sInstance;

	private final RequestQueue mAPIRequestQueue;

	private VolleyHelper(Context context) {
		// The application context, so the queue does not keep the first caller's activity alive.
		mAPIRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	/**
	 * Only the first caller's context builds the queue and later contexts are ignored.
	 * Synchronized so that two threads cannot build two queues.
	 */
	public static synchronized VolleyHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyHelper(context);
		}
		return sInstance;
	}

	public RequestQueue getAPIRequestQueue() {
		return mAPIRequestQueue;
	}
}
