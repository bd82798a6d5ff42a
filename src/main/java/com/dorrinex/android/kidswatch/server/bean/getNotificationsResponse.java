/*
 * Holds a notifications reply whose single Data serves two shapes. One is a page of DataItem
 * entries with totalCount; the other is one notification's own id, title, content and ext. Indexed
 * getters read entry i of data.dataList, and the others read Data's fields directly.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class getNotificationsResponse {
    private String returnCode;
    private int resultCode;
    private Data data;
    private String resultMsg;
     
    public Data getData() {  
        return this.data;  
    }
    
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    /**
     * Returns the list itself. Like every getter here, it throws when data is null.
     */
    public List<DataItem> getDataItemList(){
    	return this.data.dataList;
    }
    
    /**
     * dataList must be non-null and i within its size. getContent(i) returns the same value.
     */
    public String getDataItemContent(int i) {  
        return this.data.dataList.get(i).content;  
    }
    
    public long getDataItemId(int i) {  
        return this.data.dataList.get(i).id;  
    } 
    
    public String getDataItemTitle(int i) {  
        return this.data.dataList.get(i).title;  
    }
    
    public int getDataItemNotify_type(int i) {  
        return this.data.dataList.get(i).notify_type;  
    }
    
    public long getDataItemGmt_update(int i) {  
        return this.data.dataList.get(i).gmt_update;  
    }
    
    /**
     * totalCount is a primitive int, so it reads 0 when the reply has no total.
     */
    public int getTotalCount() {  
        return data.totalCount;  
    }
    
    /**
     * Reads the single-notification id on Data, not an entry of dataList.
     */
    public long getDataId(){
    	return this.data.id;
    }
    
    public String getContent(int i) {  
        return this.data.dataList.get(i).content;  
    }
    
    

    public String getTitle() {
        return data.title;
    }
    
    public String getExt() {
        return data.ext;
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
    	private List<DataItem> dataList;
    	private int totalCount;
    	private long id;
    	private String content;
    	private String title;
    	private String ext;
    	private int notify_type;
    	private long gmt_update;  	
    }
    
    public class DataItem {
    	private long id;
    	private String content;
    	private String title;
    	private int notify_type;
    	private long gmt_update;  	
    }
}
