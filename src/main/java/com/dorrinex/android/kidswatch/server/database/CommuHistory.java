/*
 * ActiveAndroid model for t_commulhistory rows, each holding one chat record: commuId, title,
 * summary, type and opTime. appKey, appSecrect and application carry no @Column, so they are not
 * stored, and no method here sets them. CommuHistoryDao sorts and groups these rows by opTime.
 */
package com.dorrinex.android.kidswatch.server.database;

import android.app.Application;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "t_commulhistory")
public class CommuHistory extends Model {

	@Column(name = "commuId")
	private long commuId;

	@Column(name = "title")
	private String title;

	@Column(name = "summary")
	private String summary;

	@Column(name = "commuType")
	private int commuType; // 聊天类型
	/**
	 * CommuHistoryDao builds a TimeDay from this value and compares it with TimeDay.getMillis, so
	 * it holds epoch milliseconds.
	 */
	@Column(name = "opTime")
	private long opTime;

	private String appKey;

	private String appSecrect;

	private Application application;

	public CommuHistory() {
		super();
	}

	public String getTitle() {
		return title;
	}
	public String getSummary() {
		return summary;
	}
	public int getCommuType() {
		return commuType;
	}

	public void setCommuId(long commuId) {
		this.commuId = commuId;
	}

	public long getOpTime() {
		return opTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setCommuType(int commuType) {
		this.commuType = commuType;
	}

	public void setOpTime(long opTime) {
		this.opTime = opTime;
	}

}
