/*
 * Shifts latitude/longitude pairs by an offset that depends on position inside a fixed bounding
 * box, and can take that shift back out. Points outside the box pass through unchanged. Both
 * public methods write into a buffer the caller supplies, with index 0 as latitude and index 1 as
 * longitude, so it must hold at least 2 doubles. Both rely on applyTransform for the forward
 * offset.
 */
package com.dorrinex.android.kidswatch.util;

/**
 * 坐标系转换工具
 */
public class CoordTransform {
    private static final double pi = 3.1415926535897932384626;
    private static final double semiMajorAxis = 6378245.0;
    private static final double ee = 0.00669342162296594323;

    // 坐标系转换 buffer 范围为 双精度长度为 2 返回范围为 buffer 0-lat 1-lng
    private static void applyTransform(double lat, double lng, double[] buffer) {

        if (isOutOfChina(lat, lng)) {
            buffer[0] = lat;
            buffer[1] = lng;
            return;
        }
        // The two series run on coordinates taken relative to lat 35, lng 105. Their raw results
        // are then scaled into degree offsets using semiMajorAxis, ee and the sine and cosine of
        // the point's latitude.
        double x = lng - 105.0;
        double y = lat - 35.0;

        double dLat = transformLat(x, y);
        double dLon = transformLng(x, y);

        double radLat = lat / 180.0 * pi;
        double magic = Math.sin(radLat);
        magic = 1 - ee * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((semiMajorAxis * (1 - ee)) / (magic * sqrtMagic) * pi);
        dLon = (dLon * 180.0) / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * pi);

        buffer[0] = lat + dLat;
        buffer[1] = lng + dLon;
    }


    public static void wgs84ToGcj02(double lat, double lng, double[] buffer) {
        applyTransform(lat, lng, buffer);
    }

    /**
     * Reverses the shift in one step: it works out the forward offset at the given point and
     * subtracts it. The true offset belongs to the unknown source point, so converting forward and
     * then back leaves a small residual. Outside the box, tmp equals the input, so the result is
     * the input unchanged.
     */
    public static void gcj02ToWgs84(double lat, double lng, double[] buffer) {
        double[] tmp = new double[2];
        applyTransform(lat, lng, tmp);
        double dLat = tmp[0] - lat;
        double dLng = tmp[1] - lng;
        buffer[0] = lat - dLat;
        buffer[1] = lng - dLng;
    }

    private static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
                + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        return ret;
    }
}
