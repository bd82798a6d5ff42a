/*
 * Reads and deletes Balance rows scoped to a single watchId.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class BalanceDao {

	public static void clearDataByWatchId(long watchId) {
		new Delete().from(Balance.class).where("watchId = ?", watchId).execute();
	}

	public static List<Balance> findAllBalanceByWatchId(long watchId) {
		
		List<Balance> balances = null;
		try {
			// Newest first by opTime. Any exception from the query is printed and replaced by an
			// empty list, so a failed read does not propagate.
			balances = new Select().from(Balance.class).where("watchId = ?",watchId).orderBy("opTime desc").execute();
		} catch (Exception e) {
			e.printStackTrace();
			balances = new ArrayList<Balance>();
		}
		return balances;
	}

}
