/*
 * Every method here reads, writes or deletes Watch rows, the table WatchDao also uses. None of
 * them filters on the logged-in account's mobile number.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

public class SilenceDao {
	public void saveChildren(Watch children) {
		children.save();
	}
	
	public static Watch getChildrenByName(String name) {
		return new Select().from(Watch.class).where("nickName = ?", name).executeSingle();
	}
	public static Watch getChildByChildId(long childId) {
		return new Select().from(Watch.class).where("childId = ?", childId).executeSingle();
	}
	public static void clearData() {
		// Removes all Watch rows for every account, as WatchDao.clearData does.
		new Delete().from(Watch.class).execute();
	}
	
	public static List<Watch> findAllChildren() {
		return new Select().from(Watch.class).orderBy("childId desc").execute();
	}
	public static List<Watch> findAllChildrenIsCreator() {
        return new Select().from(Watch.class).where("isOnline = ?", true).orderBy("childId desc")
                .execute();
    }
	/**
	 * Returns the row with the smallest childId, or null on an empty table.
	 */
	public static Watch getFirstChild() {
    	return new Select().from(Watch.class).orderBy("childId asc").executeSingle();
    }
}
