/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocationListener); not the
 * vendor's code.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives the fixes requested with LocationManagerProxy.requestLocationData.
 */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
