/*
 * Holds a registration reply whose data carries the new user id. getUserId and setUserIds both
 * need data to be non-null. Result code 0 means success, and getReturnCode exposes the separate
 * string code.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class registerResponse {

	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public String getReturnCode() {
		return this.returnCode;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public int getUserId() {
		return this.data.userId;
	}
	public void setUserIds(int userId) {
		this.data.userId = userId;
	}
	
	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}


	public class Data {
		private int userId;// 用户id
	}
}
