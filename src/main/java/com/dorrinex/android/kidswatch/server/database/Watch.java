/*
 * Stores one bound watch per row of t_child through ActiveAndroid, including its last position,
 * battery, online state and safe area. It also carries map marker objects that live only in
 * memory. The safe area is one JSON string holding latitude, longitude, radius and an isOpen flag
 * of "1" or "0". The setters build or rewrite that string, and the getters parse it again on every
 * call, falling back to defaults when it is empty or unreadable. WatchDao fills rows from server
 * responses and scopes its lookups by the accountmobile column set here.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.google.gson.Gson;
import com.dorrinex.android.kidswatch.R;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.ui.view.CustomMarkerView;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "t_child")
public class Watch extends Model {

	@Column(name = "keyId")
	private long keyId;
	@Column(name = "watchId")
	private long watchId;
	@Column(name = "serialNum")
	private String serialNum;
	@Column(name = "watchName")
	private String watchName;
	@Column(name = "locateType")
	private String locateType;
	@Column(name = "eleRate")
	private String eleRate;
	@Column(name = "simUpdated")
	private boolean simUpdated;
	@Column(name = "latitude")
	private double latitude;
	@Column(name = "longitude")
	private double longitude;
	@Column(name = "safearea")
	private String safearea;
	
	@Column(name = "chareEleFlag")
	private boolean chareEleFlag;
	@Column(name = "avatar")
	private String avatar;
	@Column(name = "mobile")
	private String mobile;
	@Column(name = "online")
	private boolean online;
	@Column(name = "submitTime")
	private long submitTime;
	@Column(name = "deepMode")
	private int deepMode;
	@Column(name = "groupId")
	private String groupId;
	@Column(name = "userType")
	private int userType;
	/**
	 * New objects start with this product value until setProduct replaces it; WatchDao sets it
	 * from each server entry.
	 */
	@Column(name = "product")
	private String product = "T6";
	
	private Marker watchMarker = null;
	private CustomMarkerView watchCustomMarkerView = null;
	private MarkerOptions markerOptions = null;
	private boolean isSelect = false;
	/**
	 * Defaults to 1, which getMonitorType reports as type 2.
	 */
	@Column(name = "monitormode")
	private int monitormode = 1;
	/**
	 * Filled as each object is created, so a new row belongs to the account logged in at that
	 * moment; WatchDao's account-scoped queries match on this column.
	 */
	@Column(name="accountmobile")
	private String accountmobile = Prefs.getMobilePhone(WatchApplication.getAppContext()); //当前登录账号的手机号码
	
	private static final String SAFE_AREA_LATITUDE = "latitude";// 安全区的纬度
	private static final String SAFE_AREA_LONGITUDE = "longitude";// 安全区的经度
	private static final String SAFE_AREA_RADIUS = "radius"; // 安全区的半径
	private static final String SAFE_AREA_IS_OPEN = "isOpen";//安全区是否开启
	
	public static class Gender {
		public static final int MALE = 0;
		public static final int FEMALE = 1;
	}
	public static class Guarder {
		public static final int MAMI = 0;
		public static final int BABI = 1;
		public static final int OTHERS = 2;
	}
	
	public Watch() {
		watchMarker = null;
		watchCustomMarkerView = null;
	}
	public void setWatchMarker(Marker marker) {
		watchMarker = marker;
	}
	public Marker getWatchMarker() {
		return watchMarker;
	}
	
	public long getWatchId() {
		return watchId;
	}
	
	public long getKeyId() {
		return keyId;
	}
	
	public String getSerialNum() {
		return serialNum;
	}

	public Class<Watch> getClassType() {
		return Watch.class;
	}
	
	
	public String getWatchName() {
		return watchName;
	}

	public boolean isOnline() {
		return online;
	}
	
	public String getLocateType() {
		return locateType;
	}
	/**
	 * Only the exact string SATELLITE selects the GPS icon. Null or any other locate type,
	 * lowercase included, gets the LBS icon.
	 */
	public int getLocateTypeIcon() {
		return (getLocateType() != null && getLocateType().equals("SATELLITE")) ? R.drawable.gps_type_gps :
			R.drawable.gps_type_lbs;
	}

	public String getEleRate() {
		return eleRate;
	}

	public long getSubmitTime(){
		return submitTime;
	}
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

	/**
	 * With no safe area stored, returns the watch's own last latitude. A string that fails to
	 * parse or lacks the latitude key returns 0.0 instead.
	 */
	public double getSafeareaLatitude() {
		if(safearea == null || "".equals(safearea)) {
			return getLatitude();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(safearea);
				return jsonObject.getDouble(SAFE_AREA_LATITUDE);
			} catch (JSONException e) {
				e.printStackTrace();
				return 0.0;
			}
		}
	}

	/**
	 * Same rules as getSafeareaLatitude, falling back to the watch's own longitude when nothing is
	 * stored.
	 */
	public double getSafeareaLongitude() {
		if(safearea == null || "".equals(safearea)) {
			return getLongitude();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(safearea);
				return jsonObject.getDouble(SAFE_AREA_LONGITUDE);
			} catch (JSONException e) {
				e.printStackTrace();
				return 0.0;
			}
		}
	}

	/**
	 * An empty or unreadable safe area yields radius 0.0 rather than any value taken from the
	 * watch.
	 */
	public double getSafeareaRadius() {
		if(safearea == null || "".equals(safearea)) {
			return 0.0;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(safearea);
				return jsonObject.getDouble(SAFE_AREA_RADIUS);
			} catch (JSONException e) {
				e.printStackTrace();
				return 0.0;
			}
		}
	}
	/**
	 * Only the string value "1" under isOpen counts as open; empty, unreadable or missing data
	 * reads as closed.
	 */
	public boolean isSafeAreaOpen(){
		if(safearea == null || "".equals(safearea)) {
			return false;
		} else {
			try {
				JSONObject jsonObject = new JSONObject(safearea);
				return "1".equals(jsonObject.getString(SAFE_AREA_IS_OPEN));
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
	}
	public String getSafearea() {
		return safearea;
	}
	
	public void setSafearea(String safeArea) {
		this.safearea = safeArea;
	}
	
	/**
	 * Keeps the stored centre and radius and only rewrites isOpen to "0". With nothing stored
	 * there is nothing to close, and a parse failure leaves the string as it was.
	 */
	public void closeSafeArea(){
        if(safearea != null && !"".equals(safearea)) {
            try {
                JSONObject jsonObject = new JSONObject(safearea);
                jsonObject.put(SAFE_AREA_IS_OPEN, "0");
                this.safearea =jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
	
	/**
	 * Takes longitude before latitude but stores each under its own key, so callers must mind the
	 * order. isOpen is unboxed and must not be null. Example: (116.3, 39.9, 500, true) stores
	 * latitude 39.9, longitude 116.3, radius 500 and isOpen "1".
	 */
	public void setSafearea(double longitude, double latitude, double radius,
			Boolean isOpen) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(SAFE_AREA_LATITUDE, latitude);
			jsonObject.put(SAFE_AREA_LONGITUDE, longitude);
			jsonObject.put(SAFE_AREA_RADIUS, radius);
			jsonObject.put(SAFE_AREA_IS_OPEN, isOpen ? ("1") : ("0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.safearea = jsonObject.toString();
	}
	
	
	public void setData(Watch child) {
		
	}

	public boolean getChareEleFlag() {
		return chareEleFlag;
	}
	public boolean getOnline() {
		return online;
	}
	public boolean getSimUpdated(){
		return simUpdated;
	}
	public String getAvatar() {
		return avatar;
	}
	public int getMonitorMode(){
		return monitormode;
	}

	// Monitor mode 1 maps to type 2, any other mode to type 1
	public int getMonitorType() {
		return (1 == monitormode) ? 2 : 1;
	}
	public void setMonitormode(int monitormode){
		this.monitormode = monitormode;
	}
	/**
	 * Inverse of getMonitorType: type 2 stores mode 1, and every other type, such as 1 or 0,
	 * stores mode 0. So setMonitorType(1) reads back as type 1.
	 */
	public void setMonitorType(int type){
		if(2 == type){
			this.monitormode = 1;
		} else {
			this.monitormode = 0;
		}
	}
	
	public String getMobile(){
		return mobile;		
	}
	
	/**
	 * Covers only these four fields. org.json's put drops a key whose value is null, so an unset
	 * watchName or avatar is absent rather than null.
	 */
	public JSONObject getUpdateJsonObject() {
		JSONObject updateChild = new JSONObject();
		try {
			updateChild.put("serialNum", serialNum);
			updateChild.put("watchName", watchName);
			updateChild.put("avatar", avatar);
			updateChild.put("online", online);
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return updateChild;
	}

	public void setWatchId(long watchId) {
		this.watchId = watchId;
	}
	
	public void setKeyId(long keyId) {
		this.keyId = keyId;
	}
	
	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public void setWatchName(String watchName) {
		this.watchName = watchName;
	}


	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Writes the same online field as setOnline.
	 */
	public void setIsCreator(boolean online) {
		this.online = online;
	}
	
	public void setLocateType(String locateType) {
		this.locateType = locateType;
	}
	public void setEleRate(String eleRate) {
		this.eleRate = eleRate;
	}
	
	public void setChareEleFlag(boolean chareEleFlag) {
		this.chareEleFlag = chareEleFlag;
	}
	public void setOnline(boolean online){
		this.online = online;
	}
	public void setSimUpdated(boolean updated){
		this.simUpdated = updated;
	}

	/**
	 * A value of 0 is replaced by the current time in milliseconds; any other value, negative
	 * included, is stored as given.
	 */
	public void setSubmitTime(long submitTime){
		if(0 == submitTime){
			this.submitTime = System.currentTimeMillis();
		} else {
			this.submitTime = submitTime;
		}
	}
	public void setMobile(String mobile){
		this.mobile = mobile;		
	}
	
	public void setLongitude(double longitude){
		this.longitude = longitude;
	}
	
	public void setLatitude(double latitude){
		this.latitude = latitude;
	}
	
	/**
	 * Sets position and locate type in one call, so getLocateTypeIcon reflects the source of this
	 * same position.
	 */
	public void setLocateInfo(double latitude, double longitude, String locateType){
		this.latitude = latitude;
		this.longitude = longitude;
		this.locateType = locateType;
	}
	/**
	 * Serialises the fields Gson reaches by reflection, then parses that text back into an
	 * org.json object. If parsing fails it returns null.
	 */
	public JSONObject toJsonObject(){
		Gson gson = new Gson();  
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(gson.toJson(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		return jsonObject;
	}
	
	/**
	 * Gives, for example, name:W1-serialNum:S1 for a watch with those two values.
	 */
	@Override
	public String toString(){
		return "name:" + watchName + "-serialNum:" +serialNum;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	public int getDeepMode() {
		return deepMode;
	}
	public void setDeepMode(int deepMode) {
		this.deepMode = deepMode;
	}

	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
}
