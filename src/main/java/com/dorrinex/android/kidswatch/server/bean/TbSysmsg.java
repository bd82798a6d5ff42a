package com.dorrinex.android.kidswatch.server.bean;

/**
 * One system message as SysmsgActivity lists it, copied from a LoadSysmsgResponse item. date and
 * the times are in milliseconds; type 2 marks an update notice.
 */
public class TbSysmsg {
	private Long id;
	private Long date;
	private Long timeStart;
	private Long timeStop;
	private Integer type;
	private String title;
	private String content;

	public Long getDate() {
		return date;
	}

	public Integer getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setDate(Long date) {
		this.date = date;
	}

	public void setTimeStart(Long timeStart) {
		this.timeStart = timeStart;
	}

	public void setTimeStop(Long timeStop) {
		this.timeStop = timeStop;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
