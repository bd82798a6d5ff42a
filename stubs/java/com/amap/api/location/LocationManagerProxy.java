package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the old AMap location API's LocationManagerProxy, handing on to the platform's
 * LocationManager. AMapNetwork asks the platform's network provider, and also its GPS provider
 * once setGpsEnable(true); any other provider name is the platform's own. A negative minTime asks
 * for one fix, otherwise fixes come at most every minTime ms and minDistance m. Each fix reaches
 * the listener as an AMapLocation, the platform's other events as they come. destroy() ends every
 * request and the next getInstance makes a new proxy.
 */
public class LocationManagerProxy {

    private static LocationManagerProxy instance;

    private final LocationManager locationManager;
    private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
    private boolean gpsEnabled;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized LocationManagerProxy getInstance(Context context) {
        if (instance == null) {
            instance = new LocationManagerProxy(context);
        }
        return instance;
    }

    public void setGpsEnable(boolean enable) {
        gpsEnabled = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        LocationListener platformListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        requests.put(listener, platformListener);
        if (LocationProviderProxy.AMapNetwork.equals(provider)) {
            request(LocationManager.NETWORK_PROVIDER, minTime, minDistance, platformListener);
            if (gpsEnabled) {
                request(LocationManager.GPS_PROVIDER, minTime, minDistance, platformListener);
            }
        } else {
            request(provider, minTime, minDistance, platformListener);
        }
    }

    private void request(String provider, long minTime, float minDistance, LocationListener platformListener) {
        if (minTime < 0) {
            locationManager.requestSingleUpdate(provider, platformListener, Looper.getMainLooper());
        } else {
            locationManager.requestLocationUpdates(provider, minTime, minDistance, platformListener, Looper.getMainLooper());
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener platformListener = requests.remove(listener);
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
        }
    }

    public void destroy() {
        for (LocationListener platformListener : requests.values()) {
            locationManager.removeUpdates(platformListener);
        }
        requests.clear();
        synchronized (LocationManagerProxy.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
