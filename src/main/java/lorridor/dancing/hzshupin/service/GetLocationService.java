/*
 * Collects the device position from two sources as soon as the service is created. A GPS request
 * delivers fixes as broadcasts through a PendingIntent to mGPSLocationReceiver, and GPS updates
 * stop at the first such broadcast or after two minutes. A network request with GPS turned off
 * calls onLocationChanged(AMapLocation), which POSTs each good fix's latitude and longitude
 * through the shared Volley API queue. onDestroy unregisters the receiver and releases both
 * proxies.
 */
package lorridor.dancing.hzshupin.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.VolleyHelper;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import lorridor.dancing.hzshupin.model.BasicResult;
import lorridor.dancing.hzshupin.network.GsonShupinRequest;

public class GetLocationService extends Service implements
		AMapLocationListener {

	/**
	 * The same action names the PendingIntent's intent and the receiver's filter; they must match
	 * for GPS fixes to arrive.
	 */
	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	protected static final String TAG = null;
	private LocationManagerProxy mLocationManagerProxy;
	private PendingIntent mPendingIntent;
	private LocationManagerProxy mNetLocationManagerProxy;
	LocationListener mLocationListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// init runs before initNetLocation, and init registers the receiver before requesting GPS
		// updates, so a broadcast sent right away finds it.
		startGetLocation();
	}

	private void startGetLocation() {
		init();
		initNetLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The network proxy is released only inside this check, and the receiver registered in
		// init is unregistered here.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mPendingIntent);
			unregisterReceiver(mGPSLocationReceiver);
			mLocationManagerProxy.destroy();

			if (mNetLocationManagerProxy != null) {
				mNetLocationManagerProxy.removeUpdates(this);
				mNetLocationManagerProxy.destroy();
			}
		}

	}

	/**
	 * Empty handler tied to the thread that creates the service; it is used only to post the
	 * two-minute GPS stop.
	 */
	private Handler mHandler = new Handler() {

	};

	private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter also matches connectivity changes, but only the GPS action is handled;
			// the first GPS broadcast stops further GPS updates.
			if (intent.getAction().equals(GPSLOCATION_BROADCAST_ACTION)) {
				mLocationManagerProxy.removeUpdates(mPendingIntent);
				Bundle bundle = intent.getExtras();
				Location location = (Location) bundle.getParcelable("location");
			}
		}
	};

	private void init() {
		IntentFilter fliter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GPSLOCATION_BROADCAST_ACTION);
		registerReceiver(mGPSLocationReceiver, fliter);
		Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
				intent, 0);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.requestLocationUpdates("gps",
				-1, 15, mPendingIntent);
		// stop GPS updates after two minutes
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLocationManagerProxy.removeUpdates(mPendingIntent);
			}
		}, 2 * 60 * 1000);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can start this service but not bind to it.
		return null;
	}

	/**
	 * These plain Location callbacks do nothing; only onLocationChanged(AMapLocation) acts on
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 
	 * @param amapLocation
	 * 
	 *            网络更新返回的位置
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null fix or any error code other than 0 is dropped without a report.
		if (amapLocation != null
				&& amapLocation.getAMapException().getErrorCode() == 0) {
			Response.Listener<BasicResult<String>> resListener = new Response.Listener<BasicResult<String>>() {

				@Override
				public void onResponse(BasicResult<String> response) {

				}
			};

			Map<String, String> params = new HashMap<String, String>();
			// Coordinates go as decimal strings, e.g. 30.25 becomes "30.25".
			params.put("latitude", String.valueOf(amapLocation.getLatitude()));
			params.put("longitude", String.valueOf(amapLocation.getLongitude()));
			RequestQueue requestQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
			// The anonymous TypeToken keeps the generic type BasicResult<String> for Gson, which
			// erasure would otherwise lose.
			GsonShupinRequest<BasicResult<String>> shupinRequest = new GsonShupinRequest<BasicResult<String>>(
					Request.Method.POST, "https://api.dancing.example/api/v2/lbs/report",
					new TypeToken<BasicResult<String>>() {
					}.getType(), params, resListener, null,
					this);

			// Each accepted network fix queues one new POST, so reports repeat for as long as
			// network updates arrive.
			requestQueue.add(shupinRequest);
		}

	}

	private void initNetLocation() {
		mNetLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// With GPS off, this proxy supplies only "lbs" network fixes, separate from the GPS proxy
		// in init.
		mNetLocationManagerProxy.setGpsEnable(false);
		mNetLocationManagerProxy.requestLocationData(
				"lbs", -1, 15, this);
	}
}
