package com.amap.api.services.geocoder;

/**
 * Stand-in for the AMap search service's RegeocodeAddress: the address found at a point.
 */
public class RegeocodeAddress {

    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
