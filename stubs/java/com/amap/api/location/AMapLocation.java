package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the old AMap location API's AMapLocation: a position fix, here the platform's
 * fix that LocationManagerProxy hands on.
 */
public class AMapLocation extends Location {

    public AMapLocation(Location location) {
        super(location);
    }
}
