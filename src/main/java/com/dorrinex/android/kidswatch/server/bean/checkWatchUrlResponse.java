/*
 * Holds a reply whose data is a single boolean, returned by getWatchData. Success is signalled by
 * resultCode 0.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class checkWatchUrlResponse {
	private String returnCode;
    private int resultCode;
    private boolean data;
    private String resultMsg;
 
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    /**
     * data is a primitive boolean, so an unset value reads false.
     */
    public boolean getWatchData() {  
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
    
    public class Data {
    	private boolean watchId;
    }
}
