/*
 * Exposes only a reply's result message and code. Code 0 counts as success, and the string data
 * and returnCode are never read here.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class updateSuperPowerModeResponse {

	private int resultCode;
	private String data;
	private String returnCode;
	private String resultMsg;

	public String getResultMsg() {
		return this.resultMsg;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

}
