/*
 * Holds a reply listing contacts. Each indexed getter returns one field of entry i, renaming the
 * app-prefixed fields (appNickName, appAvatar, appMobile) to plain names.
 */
package com.dorrinex.android.kidswatch.server.bean;

import java.util.List;

public class getContactsResponse {
	private String returnCode;
	private int resultCode;
	private List<Data> data;
	private String resultMsg;

	public List<Data> getDataList() {
		return this.data;
	}

	public int getResultCode() {
		return this.resultCode;
	}

	/**
	 * data must be non-null and i in 0..size-1 for this and the other indexed getters. Primitive
	 * fields give 0 or false when unset.
	 */
	public long getContactId(int i) {
		return data.get(i).id;
	}

	public int getType(int i) {
		return data.get(i).type;
	}

	public String getNickName(int i) {
		return data.get(i).appNickName;
	}

	public String getAvatar(int i) {
		return data.get(i).appAvatar;
	}

	public String getMobile(int i) {
		return data.get(i).appMobile;
	}

	public String getShortcut(int i) {
		return data.get(i).shortcut;
	}

	public boolean getReceive_sos(int i) {
		return data.get(i).receive_sos;
	}

	public long getUserId(int i) {
		return data.get(i).userId;
	}

	public String getResultMsg() {
		return this.resultMsg;
	}

	public boolean isFunctionOK() {
		if (0 == this.resultCode)
			return true;
		else
			return false;
	}

	public class Data {
		private long id;
		private int type;
		private String appNickName;
		private String appAvatar;
		private String appMobile;
		private String shortcut;
		private boolean receive_sos;
		private long userId;
	}

}
