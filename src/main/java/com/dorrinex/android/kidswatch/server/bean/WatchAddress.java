/*
 * Holds a reply listing watch location points, each with longitude, latitude, locate type and
 * submit time. Callers either take the list from getWatchAddressData and use Data's own getters
 * and setters, or ask the outer class for one field of entry num directly.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class WatchAddress {
	private String returnCode;
    private int resultCode;
    private List<Data> data;
    private String resultMsg;
 
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    public List<Data> getWatchAddressData() {  
        return this.data;  
    }
    
    public String getResultMsg() {  
        return this.resultMsg;  
    }
    
    public boolean isFunctionOK() {
    	if(0 == this.resultCode)
    		return true;
    	else
    		return false;
    }
    
    /**
     * Requires data to be non-null and num within 0..size-1. The primitive results give 0 for a
     * coordinate or time that the entry never set.
     */
    public double getLongitude(int num) {
        return data.get(num).longitude;
    } 
    
    public double getLatitude(int num) {
        return data.get(num).latitude;
    }
    
    public String getLocateType(int num) {
        return data.get(num).locateType;
    } 
    
    public long getSubmitTime(int num) {
        return data.get(num).submitTime;
    } 
    
    /**
     * Data is an inner, non-static class, so each Data belongs to a WatchAddress instance. Its
     * setters change the entry held in the shared list, and the outer getters then return the
     * changed values.
     */
    public class Data {
    	private double longitude;
        private double latitude;
        private String locateType;
        private long submitTime;

        public double getLatitude() {
            return latitude;
        }
        public double getLongitude() {
            return longitude;
        }
        public String getLocateType() {
            return locateType;
        }
        public long getSubmitTime() {
            return submitTime;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }
        public void setLocateType(String locateType) {
            this.locateType = locateType;
        }
        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }
        public void setSubmitTime(long submitTime) {
            this.submitTime = submitTime;
        }
    }
}
