/*
 * Holds a server reply of chat records: a list of items with id, title, summary, type and time in
 * data.dataList, a total count, and a title and summary on data itself. Per-item getters index
 * into dataList, so data and the list must be non-null and position must be within range.
 * isFunctionOK treats result code 0 as success.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class getWatchCommuRecordResponse {

	private int resultCode;
	private Data data;
	private String returnCode;
	private String resultMsg;

	public Data getData() {
		return data;
	}
	public int getResultCode() {
		return this.resultCode;
	}
	
	public List<DataItem> getDataItemList() {
		return this.data.dataList;
	}
	/**
	 * Reads the item's summary; getDataItemSummary and getContent read the same field.
	 */
	public String getDataItemContent(int position) {
		return this.data.dataList.get(position).summary;
	}
	public long getDataItemId(int position) {
		return this.data.dataList.get(position).id;
	}
	public String getDataItemTitle(int position) {
		return this.data.dataList.get(position).title;
	}
	public String getDataItemSummary(int position) {
		return this.data.dataList.get(position).summary;
	}
	public int getDataItemCommuType(int position) {
		return this.data.dataList.get(position).commuType;
	}
	public long getDataItemOpTime(int position) {
		return this.data.dataList.get(position).opTime;
	}
	
	public int getTotalCount() {
		return this.data.totalCount;
	}
	

	public String getContent(int position) {
		return this.data.dataList.get(position).summary;
	}
	/**
	 * Reads data's own title, not an item's.
	 */
	public String getTitle() {
		return this.data.title;
	}


	/**
	 * Reads data's own summary, not an item's.
	 */
	public String getExt() {
		return this.data.summary;
	}
	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		return this.resultCode == 0;
	}
	
	public class DataItem {
		private long id;
		private String title;
		private String summary;
		private int commuType;// 聊天类型
		private long opTime;// 聊天时间
	}
	public class Data {
		private String title;
		private String summary;
		private long opTime;
		private int commuType;// 聊天类型
		private int totalCount;// 总数
		private List<DataItem> dataList;
	}

}
