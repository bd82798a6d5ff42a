/*
 * Holds a server reply with one system-message record. The flat getters each reach into the nested
 * Data, and isFunctionOK reports success only for resultCode 0, without looking at returnCode.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class CheckSysmsgResponse {
	private String returnCode;
    private int resultCode;
    private Data data;
    private String resultMsg;
    
    /**
     * Every Data getter dereferences data, so it throws NullPointerException when the reply
     * carried no data object.
     */
    public Long getId() {
        return data.id;
    }
    
    public Long getDate(){
        return data.date;
    }
    
    public Long getTimeStart(){
        return data.timeStart;
    }
    public Long getTimeStop(){
        return data.timeStop;
    }
    public Integer getType(){
        return data.type;
    }
    public String getTitle(){
        return data.title;
    }
    public String getContent(){
        return data.content;
    }
    
    /**
     * The boxed field types let each value be null, and the getters pass a null through unchanged.
     */
    public class Data {
    	private Long id;
        private Long date;
        private Long timeStart;
        private Long timeStop;
        private Integer type;
        private String title;
        private String content;
    }
     
    public Data getData() {
        return data;
    }
    public void setData(Data data) {
        this.data = data;
    }
    public int getResultCode() {
        return resultCode;
    }
    
    public String getResultMsg() {
        return resultMsg;
    }
    
    public boolean isFunctionOK() {
    	if(0 == resultCode)
    		return true;
    	else
    		return false;
    }
}
