/*
 * Holds a reply whose data carries a user id and a token. These accessors, including the setters
 * that overwrite values in this object, dereference data without a check, so data must be
 * non-null. Result code 0 means success, and returnCode is a separate string.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class setPasswordResponse {

	private int resultCode;
	private Data data;

	private String returnCode;
	private String resultMsg;

	public int getUserId() {
		return this.data.userId;
	}
	public void setUserIds(int userId) {
		this.data.userId = userId;
	}
	public String getToken() {
		return this.data.token;
	}
	public void setToken(String token) {
		this.data.token = token;
	}
	public int getResultCode() {
		return this.resultCode;
	}

	public String getReturnCode() {
		return this.returnCode;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

	public class Data {
		private int userId;// 用户id
		private String token;
	}
}
