/*
 * Holds a server reply whose data is a single string, with result code 0 meaning success; setData
 * lets a caller replace that string after parsing.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class getVerifyCodeResponse {

	private int resultCode;
	private String data;
	private String returnCode;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}

	public String getData() {
		return this.data;
	}

	public String getReturnCode() {
		return this.returnCode;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

}
