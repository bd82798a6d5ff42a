/*
 * Static query helpers over t_account rows: lookup by nickname or by userId, deleting every row,
 * and listing. Each single-row lookup returns the first match or null. saveAccount is the only
 * instance method and just calls the model's save.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class AccountDao {

	public void saveAccount(Account account) {
		account.save();
	}

	public static Account getAccountByName(String nickName) {
		return new Select().from(Account.class).where("nickName = ?", nickName).executeSingle();
	}

	public static Account getAccountByUserId(long userId) {
		return new Select().from(Account.class).where("userId = ?", userId).executeSingle();
	}

	public static void clearData() {
		// Removes every account row, not only one user's.
		new Delete().from(Account.class).execute();
	}

	/**
	 * Sorted by userId, highest first. getFirstAccount sorts ascending, so it returns the lowest
	 * userId.
	 */
	public static List<Account> findAllAccount() {
		return new Select().from(Account.class).orderBy("userId desc").execute();
	}

	// 获取第一条数据
	public static Account getFirstAccount() {
		return new Select().from(Account.class).orderBy("userId asc").executeSingle();
	}

}
