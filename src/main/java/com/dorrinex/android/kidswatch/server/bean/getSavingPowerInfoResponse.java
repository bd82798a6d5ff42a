/*
 * Reads a server reply on power-saving settings, whose optional data holds a mode, a start and end
 * time as HHmm strings, and an interval. When data is null each getter falls back to a default:
 * mode CLOSE, times 0800 and 1800, interval 10. A non-null data object's fields are returned as
 * they stand. isFunctionOK treats result code 0 as success.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class getSavingPowerInfoResponse {

	private int resultCode;
	private String resultMsg;
	private Data data;
	private String returnCode;

	String defaultTimeStart = "0800";
	String defaultTimeEnd = "1800";

	public String getSavingMode() {
		return data == null ? "CLOSE" : data.savingMode;
	}
	public boolean isSavingModeActived() {
		// The comparison ignores case, so open or Open also count as active; the CLOSE fallback
		// does not.
		return getSavingMode().toUpperCase().equals("OPEN");
	}

	/**
	 * Turns a switch state into the mode string: true gives OPEN, false gives CLOSE.
	 */
	public static String isCheckedString(boolean isCheck) {
		String returnValue = "OPEN";
		if (isCheck) {
			returnValue = "OPEN";
		} else {
			returnValue = "CLOSE";
		}
		return returnValue;
	}

	public String getOpenTimeStart() {
		return data == null ? defaultTimeStart : data.openTimeStart;
	}

	public String getOpenTimeEnd() {
		return data == null ? defaultTimeEnd : data.openTimeEnd;
	}

	public int getIntervalTime() {
		if (data == null) {
			return 10;
		} else {
			return data.intervalTime;
		}
	}


	public String getResultMsg() {
		return this.resultMsg;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}


	public class Data {
		private String savingMode;// 省电模式 CLOSE:否; OPEN:是
		private String openTimeStart;// 开启时间 HHmm
		private String openTimeEnd;// 结束时间
		private int intervalTime;// 间隔时间
	}
}
