/*
 * Holds a registration reply whose data carries a user id and a token. The token and user-id
 * accessors all go through data without a check, so data must be non-null, and the setters only
 * edit this object. Result code 0 means success; returnCode is a separate string.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class registerResponse2 {

	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public String getToken() {
		return this.data.token;
	}

	public void setToken(String token) {
		this.data.token = token;
	}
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
		private String token;// 用户token
	}
}
