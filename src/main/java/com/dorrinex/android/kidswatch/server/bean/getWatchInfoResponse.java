/*
 * Holds a server reply describing one watch: its id, nickname, avatar and mobile number. Those
 * getters dereference data without a null check, so check getWatchData for null before calling
 * them. Result code 0 means success.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class getWatchInfoResponse {

	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}

	public Data getWatchData() {
		return data;
	}
	public int getWatchId() {
		return this.data.watchId;
	}
	public String getResultMsg() {
		return this.resultMsg;
	}
	
	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

	public String getWatchName() {
		return this.data.nickName;
	}

	public String getAvatar() {
		return this.data.avatar;
	}
	public String getMobile() {
		return this.data.mobile;
	}
	public class Data {
		private int watchId; // 小孩id
		private String nickName;// 小孩昵称
		private String avatar;// 小孩头像
		private String mobile;// 手机号
	}
}
