/*
 * Holds a version-detail reply. Of the nested Data, only version and product are exposed, through
 * getVersion and getProduct.
 */
package com.dorrinex.android.kidswatch.server.bean;

public class getDetaiVersionDetailResponse {
	private String returnCode;
	private int resultCode;
	private Data data;
	private String resultMsg;

	/**
	 * version is a primitive float, so it reads 0.0 when unset. Both getters need data to be
	 * non-null.
	 */
	public float getVersion() {
		return data.version;
	}

	public String getProduct() {
		return data.product;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public int getResultCode() {
		return resultCode;
	}

	public boolean isFunctionOK() {
		if (0 == this.resultCode)
			return true;
		else
			return false;
	}

	public class Data {
		private Long id;
		private String serialNum;
		private String pid;
		private String vid;
		private String product;
		private String password;
		private float version;
		private String meid;
		private String uimSerialNumber;
		private Long watchId;
		private Integer status;
	}
}
