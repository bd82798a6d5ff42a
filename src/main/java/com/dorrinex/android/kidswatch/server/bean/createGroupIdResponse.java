/*
 * Holds the reply to creating a group: the nested Data carries one groupId string, exposed by
 * getGroupId and setGroupId.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class createGroupIdResponse {
	private String returnCode;
    private int resultCode;  
    private Data data;  
    private String resultMsg;
    
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    /**
     * Both accessors go through data and throw NullPointerException when it is null.
     */
    public String getGroupId() {  
        return data.groupId;  
    }
    
    public void setGroupId(String groupId) {  
        this.data.groupId=groupId;  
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
    	private String groupId;
    }
}
