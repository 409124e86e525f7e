/*
 * Stand-in for the AMap location SDK (com.amap.api.location.LocationManagerProxy); not the
 * vendor's code. Hands every request on to Android's LocationManager.
 */
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

    /** AMap's network location provider; answered by Android's network provider. */
    private static final String LBS = "lbs";

    private final LocationManager mLocationManager;
    private final List<PendingIntent> mPendingIntents = new ArrayList<PendingIntent>();
    private final Map<AMapLocationListener, List<LocationListener>> mListeners = new HashMap<AMapLocationListener, List<LocationListener>>();
    private boolean mGpsEnable = true;

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each call gives a proxy of its own, with its own requests. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /**
     * Fixes of provider are broadcast through intent, with the Location under the extra
     * "location".
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
        mLocationManager.requestLocationUpdates(provider, minTime, minDistance, intent);
        mPendingIntents.add(intent);
    }

    public void removeUpdates(PendingIntent intent) {
        mLocationManager.removeUpdates(intent);
        mPendingIntents.remove(intent);
    }

    /** Whether later requestLocationData calls also take GPS fixes. */
    public void setGpsEnable(boolean enable) {
        mGpsEnable = enable;
    }

    /**
     * Fixes of provider, and of GPS unless disabled, are handed to listener on this thread's
     * looper.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        List<LocationListener> forwards = new ArrayList<LocationListener>();
        forwards.add(request(LBS.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider, minTime, minDistance, listener));
        if (mGpsEnable) {
            forwards.add(request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener));
        }
        mListeners.put(listener, forwards);
    }

    public void removeUpdates(AMapLocationListener listener) {
        for (LocationListener forward : mListeners.remove(listener)) {
            mLocationManager.removeUpdates(forward);
        }
    }

    /** Ends every request still made through this proxy. */
    public void destroy() {
        for (PendingIntent intent : new ArrayList<PendingIntent>(mPendingIntents)) {
            removeUpdates(intent);
        }
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(mListeners.keySet())) {
            removeUpdates(listener);
        }
    }

    /** Android keeps one request per LocationListener, so each provider gets its own forwarder. */
    private LocationListener request(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }
        };
        mLocationManager.requestLocationUpdates(provider, minTime, minDistance, forward);
        return forward;
    }
}
