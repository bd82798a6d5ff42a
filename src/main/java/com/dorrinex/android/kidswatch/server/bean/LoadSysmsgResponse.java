/*
 * Holds a server reply carrying a list of system-message records. The indexed getters read one
 * field of the i-th entry, while getDataList and getData hand back the list itself, not a copy.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class LoadSysmsgResponse {
	private String returnCode;
    private int resultCode;
    private List<Data> data;
    private String resultMsg;
    
    public List<Data> getDataList(){
    	return this.data;
    }
    
    public int getResultCode(){
    	return this.resultCode;
    }
    
    /**
     * data must be non-null and i within 0..size-1, or this and the other indexed getters throw.
     * The boxed results may be null.
     */
    public Long getId(int i) {
        return data.get(i).id;
    }
    
    public Long getDate(int i){
        return data.get(i).date;
    }
    
    public Long getTimeStart(int i){
        return data.get(i).timeStart;
    }
    public Long getTimeStop(int i){
        return data.get(i).timeStop;
    }
    public Integer getType(int i){
        return data.get(i).type;
    }
    public String getTitle(int i){
        return data.get(i).title;
    }
    public String getContent(int i){
        return data.get(i).content;
    }
    
    public List<Data> getData() {
        return data;
    }
    public void setData(List<Data> data) {
        this.data = data;
    }
    public String getResultMsg() {
        return resultMsg;
    }
    
    /**
     * Success is judged from resultCode alone: 0 means true and any other value means false.
     */
    public boolean isFunctionOK() {
    	if(0 == resultCode)
    		return true;
    	else
    		return false;
    }
    
    public class Data {
    	private Long id;
        private Long date;
        private Long timeStart;
        private Long timeStop;
        private Integer type;
        private String title;
        private String content;
    }
     
}
