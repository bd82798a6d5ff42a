/*
 * Holds a reply whose data is a plain string. isFunctionOK returns true only for resultCode 0,
 * regardless of returnCode or data.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class VoidResponse {

    private String returnCode;
    private int resultCode;  
    private String data;  
    private String resultMsg;
    
    public String getResultMsg() {  
        return this.resultMsg;  
    }  
    public int getResultCode() {
        return this.resultCode;
    }
    public String getData() {
        return this.data;
    }
    public boolean isFunctionOK() {
    	if(0 == this.resultCode)
    		return true;
    	else
    		return false;
    }
}
