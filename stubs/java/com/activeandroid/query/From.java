package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.List;

/**
 * Stand-in for ActiveAndroid's From: the table, where clause (its ? arguments bound as
 * parameters) and order of a Select or Delete. execute runs it: a select returns the rows, a
 * delete removes them and returns null.
 */
public final class From {

	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private Object[] args;
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String where, Object... args) {
		this.where = where;
		this.args = args;
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public <T extends Model> List<T> execute() {
		if (delete) {
			TableInfo.of(type).delete(where, args);
			return null;
		}
		return TableInfo.of(type).select(where, args, orderBy, null);
	}

	/**
	 * The first row of the select, or null when none matches.
	 */
	public <T extends Model> T executeSingle() {
		List<T> rows = TableInfo.of(type).select(where, args, orderBy, "1");
		return rows.isEmpty() ? null : rows.get(0);
	}
}
