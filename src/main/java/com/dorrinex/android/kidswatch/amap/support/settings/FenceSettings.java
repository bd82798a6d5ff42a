/*
 * Per-watch geofence settings kept in default shared preferences, with each key suffixed by the
 * watch id, so watch 42 uses "IS_FENCE_ON42". A lazily created singleton holds the application
 * context; save methods write the on flag, center and radius, and isOutsideFence reads them back
 * to test a position with distanceMeters.
 */
package com.dorrinex.android.kidswatch.amap.support.settings;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dorrinex.android.kidswatch.util.DefaultPrefs;

public class FenceSettings {

    private Context appContext;

    private static FenceSettings instance = null;

    private FenceSettings(Context context) {
        // Keeps the application context rather than the caller's, so the singleton doesn't hold an
        // Activity.
        appContext = context.getApplicationContext();
    }

    /**
     * synchronized so two threads can't each create an instance on first use.
     */
    public static synchronized FenceSettings getInstance(Context context) {
        if (instance == null)
            instance = new FenceSettings(context);
        return instance;
    }

    public boolean isFenceOn(long watch) {
        return DefaultPrefs.getDefaultBoolean(appContext, "IS_FENCE_ON" + watch, false);
    }

    public void saveFenceOn(boolean on, long watch) {
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("IS_FENCE_ON" + watch, on).commit();
    }

    public void saveFenceCenter(double latitude, double longitude, long watch) {
        // Coordinates are stored as floats, so read-back values carry float precision only.
        DefaultPrefs.putDefaultFloat(appContext, "FENCE_CENTER_LATITUDE" + watch, (float) latitude);
        DefaultPrefs.putDefaultFloat(appContext, "FENCE_CENTER_LONGITUDE" + watch, (float) longitude);
    }

    public double getFenceLatitude(long watch) {
        // An unsaved center reads as 0.0, 0.0.
        return DefaultPrefs.getDefaultFloat(appContext, "FENCE_CENTER_LATITUDE" + watch, 0.0F);
    }

    public double getFenceLongitude(long watch) {
        return DefaultPrefs.getDefaultFloat( appContext, "FENCE_CENTER_LONGITUDE" + watch, 0.0F);
    }

    public void saveFenceRadius(float radius, long watch) {
        DefaultPrefs.putDefaultFloat( appContext, "FENCE_RADIUS" + watch, radius);
    }

    public float getFenceRadius(long watch) {
        // Radius defaults to 100 meters when none has been saved.
        return DefaultPrefs.getDefaultFloat(appContext, "FENCE_RADIUS" + watch, 100.0F);
    }

    // true when the fence is on and the distance from its center reaches the radius
    public boolean isOutsideFence(double currentLatitude, double currentLongitude, long watch) {
        if (!isFenceOn(watch))
            return false;
        // distanceMeters takes longitude before latitude, hence the swapped order here.
        double distance = distanceMeters(getFenceLongitude(watch), getFenceLatitude(watch), currentLongitude, currentLatitude);
        return distance >= getFenceRadius(watch);
    }

    public double distanceMeters(double longitude1, double latitude1, double longitude2, double latitude2) {
        // Haversine great-circle distance on a sphere of the WGS-84 equatorial radius in meters.
        // Example: points 0.001° of latitude apart at the same longitude give 6378137 × 1.745e-5 ≈
        // 111.32 m, beyond the default 100 m radius.
        double EARTH_RADIUS = 6378137.0;

        double radLat1 = toRadians(latitude1);
        double radLat2 = toRadians(latitude2);
        double latDiff = radLat1 - radLat2;
        double lngDiff = toRadians(longitude1) - toRadians(longitude2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(latDiff / 2), 2) +
                Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(lngDiff / 2), 2)));
        s = s * EARTH_RADIUS;
        // Rounds to four decimal places, i.e. to a tenth of a millimeter.
        s = Math.round(s * 10000) / 10000.0;
        return s;
    }

    private double toRadians(double degree) {
        return degree * Math.PI / 180;
    }

}
