/*
 * Holds the reply to joining a watch: the watch id and the admin's id, mobile number and nickname.
 * Each getter and setter goes through data without a null check, so data must be present. The
 * setters only change this parsed object in place. Result code 0 means success.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class joinMyWatchResponse {

	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}

	public long getWatchId() {
		return this.data.watchId;
	}
	public void setWatchId(long watchId) {
		this.data.watchId = watchId;
	}
	public int getAdminId() {
		return this.data.adminId;
	}
	public void setAdminId(int adminId) {
		this.data.adminId = adminId;
	}

	public String getAdminNickName() {
		return this.data.adminNickName;
	}
	public void setAdminNickName(String adminNickName) {
		this.data.adminNickName = adminNickName;
	}
	public String getAdminMobile() {
		return this.data.adminMobile;
	}
	public void setAdminMobile(String adminMobile) {
		this.data.adminMobile = adminMobile;
	}
	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}


	public class Data {
		private long watchId;// 手表id
		private int adminId;// 管理员id
		private String adminMobile;// 管理员手机号
		private String adminNickName;// 管理员昵称
	}
}
