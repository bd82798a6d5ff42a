package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for the AMap search service's RegeocodeQuery: asks for the address at a point, within
 * a radius in metres, the point given in the named coordinate system (GeocodeSearch.AMAP). The
 * stand-in service answers from the point alone.
 */
public class RegeocodeQuery {

    private final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
