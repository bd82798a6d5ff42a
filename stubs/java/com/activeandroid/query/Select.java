package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Stand-in for ActiveAndroid's Select: new Select().from(type) starts a query for rows of that
 * model's table.
 */
public final class Select {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
