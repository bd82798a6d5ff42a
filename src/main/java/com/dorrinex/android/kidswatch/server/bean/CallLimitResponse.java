package com.dorrinex.android.kidswatch.server.bean;

/**
 * Reply of /watch/getCallLimit. data.confInfo holds the watch's call-limit setting, "0" meaning
 * off. Success means resultCode 0.
 */
public class CallLimitResponse {
	private String returnCode;
	private int resultCode;
	private Data data;
	private String resultMsg;

	public Data getData() {
		return data;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public boolean isFunctionOK() {
		return resultCode == 0;
	}

	public class Data {
		private String confInfo;

		public String getConfInfo() {
			return confInfo;
		}
	}
}
