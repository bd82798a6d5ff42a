package com.dorrinex.android.kidswatch.server.bean;

/**
 * Reply of /user/checkupdate: the newest app version the server offers, with its apk url and
 * release notes in data. The getters read through data, so data must be non-null.
 */
public class UpdateResponse {
	private String returnCode;
	private int resultCode;
	private Data data;
	private String resultMsg;

	public String getAppurl() {
		return data.appurl;
	}

	public int getVersion() {
		return data.version;
	}

	public String getUpdatemessage() {
		return data.updatemessage;
	}

	public class Data {
		private String appurl;
		private int version;
		private String updatemessage;
	}
}
