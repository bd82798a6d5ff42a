package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A balance (phone bill or data) message that a watch reported with the WATCH_BALANCE command.
 * opTime is the report time as the watch sends it, "yyyyMMddHHmmss".
 */
@Table(name = "t_balance")
public class Balance extends Model {

	@Column(name = "watchId")
	private long watchId;

	@Column(name = "commuType")
	private int commuType;

	@Column(name = "title")
	private String title;

	@Column(name = "summary")
	private String summary;

	@Column(name = "opTime")
	private String opTime;

	public Balance() {
		super();
	}

	public String getSummary() {
		return summary;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setWatchId(long watchId) {
		this.watchId = watchId;
	}

	public void setCommuType(int commuType) {
		this.commuType = commuType;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}
}
