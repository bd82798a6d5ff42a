/*
 * Holds a reply whose data.lestDisturbHour is the text of a JSON array of time windows.
 * getLestDisturbHourList parses it with Gson into Alarm objects, and the indexed getters pick one
 * entry from that list. The static getLestDisturbHourJsonArrayString turns Alarm lists back into
 * the same days/start/end JSON.
 */
package com.dorrinex.android.kidswatch.server.bean;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getLestDisturbResponse {
	private String returnCode;
    private int resultCode;  
    private Data data;  
    private String resultMsg;  
    
    /**
     * Parses the whole string again on every call, so getDays, getStart and getEnd each reparse
     * it. "[]" gives an empty list, and a null lestDisturbHour or null data throws. JSON keys map
     * to Alarm fields by name, and a missing key keeps Alarm's default.
     */
    public List<Alarm> getLestDisturbHourList(){
    	Gson gson = new GsonBuilder().create();
    	List<Alarm> alarmList = gson.fromJson(data.lestDisturbHour.toString(),
        		new TypeToken<List<Alarm>>() { }.getType());
        return alarmList;
    }
    
    /**
     * Writes the days, start and end of each Alarm but leaves out id, so parsing the result back
     * gives Alarms with id 0. An entry whose put fails is skipped after its stack trace is
     * printed. The final string is also printed to standard output.
     */
    public static String getLestDisturbHourJsonArrayString(List<Alarm> alarmList) {
    	JSONArray jsonArray = new JSONArray();
    	for (int i=0;i<alarmList.size();i++){
    		Alarm alarmItem = alarmList.get(i);
    		JSONObject jb = new JSONObject();
            try {
				jb.put("days", alarmItem.getDays());
				jb.put("start",  alarmItem.getStart());
	            jb.put("end",  alarmItem.getEnd());
	            jsonArray.put(jb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	String jsonStr = jsonArray.toString();
	    System.out.println(jsonStr);
    	return jsonStr;
    }
    
    /**
     * i must be within the size of the parsed list, and each call parses lestDisturbHour afresh.
     */
    public String getDays(int i){
    	Alarm alarm = getLestDisturbHourList().get(i);
        return alarm.getDays();
    }
    
    public String getStart(int i){
    	Alarm alarm = getLestDisturbHourList().get(i);
        return alarm.getStart();
    }
    
    public String getEnd(int i){
    	Alarm alarm = getLestDisturbHourList().get(i);
        return alarm.getEnd();
    }
    
    /**
     * For example, days "0000011" yields the names at positions 5 and 6 of the days_of_week array.
     */
    public String getDaysOfWeek(Context context, int i){
    	String days = this.getDays(i);
    	return Alarm.getDaysOfWeek(context, days);
    }
    
    public String getResultMsg() {  
        return resultMsg;
    }
    
    public int getResultCode() {  
        return this.resultCode;  
    }
    
    public String getlestDisturbHour() {  
        return data.lestDisturbHour;  
    }
    
    public boolean isFunctionOK() {
    	if(0 == this.resultCode)
    		return true;
    	else
    		return false;
    }
    
    public class Data {
    	private String lestDisturbHour;
    	
    }
}
