/*
 * Starts the shared download manager when a connectivity broadcast finds Wi-Fi connected, and
 * stops it otherwise if a user is logged in; each broadcast is then recorded for statistics.
 */
package com.taltedor.dancing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.taltedor.dancing.api.EventStatistics;
import com.taltedor.dancing.module.download.utils.DownloadManager;
import com.taltedor.dancing.utils.LoginManager;

public class NetworkStateChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only the Wi-Fi state is checked, so a mobile-data-only connection takes the stop branch.
		NetworkInfo.State state = mWifi.getState();
		if (NetworkInfo.State.CONNECTED == state) {
			// The started check keeps an already running manager from being started again.
			if (!DownloadManager.getInstance(context).isStarted()) {
				DownloadManager.getInstance(context).start();
			}
		} else {
			if(LoginManager.getInstance(context).isLoggedIn())
			{
				DownloadManager.getInstance(context).stop();
			}
		}

		// This runs after either branch.
		EventStatistics.record(context);
	}
}
