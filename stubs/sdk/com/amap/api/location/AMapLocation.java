/*
 * Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation); not the vendor's code.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * A fix from Android's LocationManager, with its error state.
 */
public class AMapLocation extends Location {

    private final AMapLocException mException = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return mException;
    }
}
