/*
 * Holds the reply for the watch's scheduled power on and off: Data carries an enable flag as text
 * and a list of Power entries. The getters fall back to false or to the default HHmm times when
 * data is missing. getPowerJsonArrayString builds a one-entry JSON array with the same closeTime
 * and openTime keys.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class getOpenWatchTimerResponse {
	private String returnCode;
	private int resultCode;
	private Data data;
	private String resultMsg;
	/**
	 * Used only when data is null or holds no setting: "1200" for power-on and "1800" for power-off, as HHmm.
	 */
	String defaultTimeStart = "1200";
	String defaultTimeEnd = "1800";

	/**
	 * Compares enable case-insensitively with "TRUE", so "true" and "True" both count. Null data
	 * gives false, while non-null data with a null enable throws. Both values are printed to
	 * standard output.
	 */
	public boolean getWatchOpenEnable() {
		boolean enable = false;
		System.out.println(data);
		if (data != null) {
			System.out.println(data.enable);
			if (data.enable.toUpperCase().equals("TRUE")) {
				enable = true;
			}
		}
		return enable;
	}

	public List<String> getOpenWatchPower() {
		return null;
	}

	/**
	 * For example, ("1800", "0700") yields [{"closeTime":"1800","openTime":"0700"}]. A failing put
	 * is printed and leaves the array empty, giving "[]".
	 */
	public static String getPowerJsonArrayString(String closeTime,
			String openTime) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jb = new JSONObject();
		try {
			jb.put("closeTime", closeTime);
			jb.put("openTime", openTime);
			jsonArray.put(jb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonStr = jsonArray.toString();
		System.out.println(jsonStr);
		return jsonStr;
	}

	/**
	 * Reads only the first entry of setting. When data is null or setting is empty, defaultTimeStart is
	 * returned.
	 */
	public String getOpenWatchPowerOnTime() {
		String timePow = null;
		if (data == null || data.setting.isEmpty()) {
			timePow = defaultTimeStart;
		} else {
			System.out.println(data.setting.get(0).openTime);
			timePow = data.setting.get(0).openTime;
		}
		return timePow;
	}

	/**
	 * Mirrors the power-on getter but falls back to defaultTimeEnd. Non-null data with a null
	 * setting list throws.
	 */
	public String getOpenWatchPowerOffTime() {
		String timePow = null;
		if (data == null || data.setting.isEmpty()) {
			timePow = defaultTimeEnd;
		} else {
			timePow = data.setting.get(0).closeTime;
		}
		return timePow;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isFunctionOK() {
		if (0 == this.resultCode)
			return true;
		else
			return false;
	}

	public class Data {
		private String enable;
		private List<Power> setting;
	}

	/**
	 * Power is static, so it can be created without an outer instance. Its defaults "1000" and
	 * "1500" differ from defaultTimeStart and defaultTimeEnd, which are what the getters return
	 * when no entry exists.
	 */
	public static class Power {
		private String openTime = "1000";
		private String closeTime = "1500";

		public String getopenTime() {
			return openTime;
		}

		public String getcloseTime() {
			return closeTime;
		}
	}
}
