/*
 * Exposes a reply's result message and code, with 0 meaning success. The nested Data type declares
 * app version, OS version, model and channel fields, but no method here reads them.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class uploadLogResponse {

	private int resultCode;
	private Data data;

	private String returnCode;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

	public class Data {
		private String appVersion;// APP version
		private String osVersion; // phone version
		private String modelName; // phone model
		private String umengChannel;// Umeng channel
	}
}
