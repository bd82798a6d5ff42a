/*
 * Copies latitude and longitude from an AMap search point into a 2D map LatLng.
 */
package com.dorrinex.android.kidswatch.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class LatLngConverter {
    public static LatLng toLatLng(LatLonPoint latlonPoint) {
        return new LatLng(latlonPoint.getLatitude(), latlonPoint.getLongitude());
    }
}
