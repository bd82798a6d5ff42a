/*
 * Fixed map positions, as latitude and longitude, for several Chinese cities and three Beijing
 * locations. They are held as shared AMap LatLng constants that any class can read without an
 * instance.
 */
package com.dorrinex.android.kidswatch.ui.activity.util;

import com.amap.api.maps2d.model.LatLng;

/**
 *各个城市坐标地点
 */
public class CityCoordinates{
    public static final LatLng beijing = new LatLng(39.904030, 116.407525);
    public static final LatLng beijingHaidian = new LatLng(39.983456, 116.315495);
    public static final LatLng shanghai = new LatLng(31.238068, 121.501654);

    public static final LatLng beijingChaoyang = new LatLng(39.989614, 116.481763);
    public static final LatLng chengdu = new LatLng(30.679879, 104.064855);
    public static final LatLng xian = new LatLng(34.341568, 108.940174);
    public static final LatLng zhengzhou = new LatLng(34.7466, 113.625367);
}
