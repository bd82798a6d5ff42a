/*
 * Reads a server reply carrying an integer deep-mode value. Null data reads as 0, and getDeepMode
 * reports true for any non-zero value, so 1 and 2 both count as on.
 */
package com.dorrinex.android.kidswatch.server.bean;

// 睡眠模式回执
public class getSuperSavingPowerInfoResponse {

	private int resultCode;
	private String resultMsg;
	private Data data;
	private String returnCode;

	public boolean getDeepMode() {
		return data != null && data.deepMode != 0;
	}

	public int getDeepModeInt() {
		return data == null ? 0 : data.deepMode;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

	public class Data {
		private int deepMode;// 入睡模式
	}

}
