/*
 * Holds a cost-query reply: data is a plain string, and isFunctionOK returns true only for
 * resultCode 0. Unlike the other replies, it has no returnCode field.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class getQueryCostMessageResponse {
	private int resultCode;
	private String data;
	private String resultMsg;
    
    public int getResultCode() {  
        return this.resultCode;  
    }
    public String getData() {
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
}
