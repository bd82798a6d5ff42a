/*
 * Holds the reply to adding a watch: the nested Data carries only the new watchId, which is read
 * and written through the outer class.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class addMyWatchResponse {
	private String returnCode;
    private int resultCode;  
    private Data data;  
    private String resultMsg;
    
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    /**
     * Throws NullPointerException when data is null.
     */
    public int getWatchId() {  
        return data.watchId;  
    }
    
    /**
     * Writes into the existing Data, so data must be non-null.
     */
    public void setWatchId(int watchId) {  
        this.data.watchId=watchId;  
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
    
    public class Data {
    	private int watchId;         
    }
}
