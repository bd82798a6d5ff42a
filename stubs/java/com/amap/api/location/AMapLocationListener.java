package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the old AMap location API's AMapLocationListener: a platform LocationListener that
 * also receives each fix as an AMapLocation.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
