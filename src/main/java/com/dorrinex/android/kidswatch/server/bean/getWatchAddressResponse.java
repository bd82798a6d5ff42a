/*
 * Holds a server reply listing watch positions, each with a longitude, latitude and submit time,
 * plus a total count. The per-position getters index into data.dataList, so data and the list must
 * be non-null and position must lie within the list, or the call throws. Result code 0 means
 * success.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class getWatchAddressResponse {
	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public int getResultCode() {
		return this.resultCode;
	}

	public Data getData() {
		return this.data;
	}

	public List<DataItem> getDataItemList() {
		return this.data.dataList;
	}

	public double getDataItemLongitude(int position) {
		return this.data.dataList.get(position).longitude;
	}

	public double getDataItemLatitude(int position) {
		return this.data.dataList.get(position).latitude;
	}

	public long getDataItemSubmitTime(int position) {
		return this.data.dataList.get(position).submitTime;
	}

	public long getTotalCount() {
		return this.data.totalCount;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}

	public class Data {
		/**
		 * Sent as its own field next to dataList, so it need not equal the list's size.
		 */
		private long totalCount;
		private List<DataItem> dataList;
	}

	public class DataItem {
		private double longitude;

		private double latitude;

		private long submitTime;
	}

}
