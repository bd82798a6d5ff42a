package com.amap.api.location;

/**
 * Stand-in for the old AMap location API's LocationProviderProxy: the names of its providers.
 * AMapNetwork locates by the network (cell and Wi-Fi).
 */
public class LocationProviderProxy {

    public static final String AMapNetwork = "lbs";
}
