/*
 * Holds a reply listing the user's watches, and each indexed getter returns one field of entry i.
 * id is exposed as getKeyId and watchId as getWatchId. The safeArea field is the text of a JSON
 * object, and the three getSafeArea methods each parse it again to pull out longitude, latitude or
 * radius.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class getMyWatchesResponse {
	private String returnCode;
	private int resultCode;
	private List<Data> data;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}
    
	public List<Data> getWatchListData() {
		return this.data;
	}

	/**
	 * data must be non-null and i in 0..size-1 for every indexed getter here. Primitive fields
	 * read 0 or false when unset.
	 */
	public int getWatchId(int i) {
		return data.get(i).watchId;
	}

	public long getKeyId(int i) {
		return data.get(i).id;
	}

	public int getDeepMode(int i) {
		return data.get(i).deepMode;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public String getNickName(int i) {
		return data.get(i).nickName;
	}

	public boolean isFunctionOK() {
		if (0 == this.resultCode)
			return true;
		else
			return false;
	}

	public String getGroupId(int i) {
		return data.get(i).groupId;
	}

	public boolean getOnline(int i) {
		return data.get(i).online;
	}

	public boolean getSimUpdated(int i) {
		return data.get(i).simUpdated;
	}

	public boolean getChareEleFlag(int i) {
		return data.get(i).chareEleFlag;
	}

	public long getSubmitTime(int i) {
		return data.get(i).submitTime;
	}

	public String getSerialNum(int i) {
		return data.get(i).serialNum;
	}

	public String getAvatar(int i) {
		return data.get(i).avatar;
	}

	public String getMobile(int i) {
		return data.get(i).mobile;
	}

	public int getUserType(int i) {
		return data.get(i).userType;
	}

	public String getLocateType(int i) {
		return data.get(i).locateType;
	}

	public String getEleRate(int i) {
		return data.get(i).eleRate;
	}

	public String getProduct(int i) {
		return data.get(i).product;
	}

	public double getLongitude(int i) {
		return data.get(i).longitude;
	}

	public double getLatitude(int i) {
		return data.get(i).latitude;
	}

	public String getSafeArea(int i) {
		return data.get(i).safeArea;
	}
    
	/**
	 * Returns 0 when safeArea is null, is not valid JSON, or lacks a numeric longitude. In those
	 * cases org.json's getDouble throws and the exception is only printed, so a real 0 cannot be
	 * told apart from these failures.
	 */
	public double getSafeAreaLongitude(int i) {
		double longitude = 0;
		if (data.get(i).safeArea != null) {
			try {
				JSONObject jsonObject = new JSONObject(data.get(i).safeArea);
				longitude = jsonObject.getDouble("longitude");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return longitude;
	}
    
	/**
	 * For example, safeArea {"longitude":113.9,"latitude":22.5,"radius":500} gives 22.5 here. The
	 * same null and parse rules as the longitude getter apply.
	 */
	public double getSafeAreaLatitude(int i) {
		double latitude = 0;
		if (data.get(i).safeArea != null) {
			try {
				JSONObject jsonObject = new JSONObject(data.get(i).safeArea);
				latitude = jsonObject.getDouble("latitude");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return latitude;
	}
    
	/**
	 * For the same example this returns 500.0. Each call parses safeArea anew, so reading all
	 * three values parses it three times.
	 */
	public double getSafeAreaRadius(int i) {
		double radius = 0;
		if (data.get(i).safeArea != null) {
			try {
				JSONObject jsonObject = new JSONObject(data.get(i).safeArea);
				radius = jsonObject.getDouble("radius");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return radius;
	}

	public class Data {
		private int watchId;
		private long id;
		private int deepMode;
		private String nickName;
		private String groupId;
		private boolean online;
		private boolean simUpdated;
		private boolean chareEleFlag;
		private long submitTime;
		private String serialNum;
		private String avatar;
		private String mobile;
		private int userType;
		private String locateType;
		private String eleRate;
		private String product;
		private double longitude;
		private double latitude;
		private String safeArea;		
	}
}
