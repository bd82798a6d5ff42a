/*
 * Saves and looks up Watch rows, scoping most queries to the accountmobile matching the phone
 * number currently in Prefs, so each logged-in account sees only its own watches. getWatchByKeyId
 * and clearData ignore that scope. doSaveWatchList merges a server watch list into the table by
 * watchId. The update helpers load a row through getWatchByWatchId before saving it again.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.dorrinex.android.kidswatch.amap.support.WatchApplication;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.ui.adapter.NavigationAdapter;

import java.util.List;

public class WatchDao{
	/**
	 * Model.save inserts the row when it has no id yet and updates it otherwise.
	 */
	public void saveWatch(Watch watch) {
		watch.save();
	}
	
	/**
	 * 根据 keyid 删除手表
	 * @param keyId
	 */
	public static void unbindWatchByKeyId(long keyId){
		// Reads the phone number at call time, so after switching accounts this deletes only rows
		// bound to the new account.
		String mobilePhone = Prefs.getMobilePhone(WatchApplication.getAppContext());
		new Delete().from(Watch.class).where("accountmobile = ? and keyId = ?", mobilePhone, keyId).execute();
	}
	
	public static Watch getWatchByWatchId(long watchId) {
		String mobilePhone = Prefs.getMobilePhone(WatchApplication.getAppContext());
		return new Select().from(Watch.class).where("accountmobile = ? and watchId = ?", mobilePhone, watchId).executeSingle();
	}
	
	/**
	 * The watch must already exist under the current account; otherwise getWatchByWatchId gives
	 * null and the call fails before anything is saved.
	 */
	public static void updateSafeAreaByWatchId(long watchId, String safeArea) {
		Watch watch = getWatchByWatchId(watchId);
		watch.setSafearea(safeArea);
		watch.save();
	}
	
	public static void updateDeepModeByWatchId(long watchId, int deepMode) {
	    Watch watch = getWatchByWatchId(watchId);
        watch.setDeepMode(deepMode);
        watch.save();
    }
	/**
	 * Unlike the watchId lookup, this matches keyId across all accounts and returns the first
	 * matching row.
	 */
	public static Watch getWatchByKeyId(long keyId) {
		return new Select().from(Watch.class).where("keyId = ?", keyId).executeSingle();
	}
	
	public static void clearData() {
		new Delete().from(Watch.class).execute();
	}
	
	public static List<Watch> findAllWatch() {
		String mobilePhone = Prefs.getMobilePhone(WatchApplication.getAppContext());
		return new Select().from(Watch.class).where("accountmobile = ?", mobilePhone).orderBy("watchId desc").execute();
	}
	/**
	 * Merges by watchId. Entries already stored for this account are updated in place, keeping
	 * their row id and monitor mode. The rest become new rows owned by the current account, and
	 * rows absent from the response stay. Example: stored watches 5 and 7 with a response of 7 and
	 * 9 leaves 5 untouched, updates 7 and inserts 9. A null response does nothing.
	 */
	public static void doSaveWatchList(getMyWatchesResponse response) {
		if (response != null) {
			int i = 0;
			for (i = 0; i < response.getWatchListData().size(); i++) {
				Watch watch = getWatchByWatchId(response.getWatchId(i));
				if (watch != null) {
					watch.setKeyId(response.getKeyId(i));
					watch.setWatchId(response.getWatchId(i));
					watch.setWatchName(response.getNickName(i));
					watch.setSerialNum(response.getSerialNum(i));
					watch.setAvatar(response.getAvatar(i));
					watch.setMobile(response.getMobile(i));
					watch.setOnline(response.getOnline(i));
					watch.setSimUpdated(response.getSimUpdated(i));
					watch.setDeepMode(response.getDeepMode(i));
					watch.setLocateInfo(response.getLatitude(i), response.getLongitude(i), response.getLocateType(i));
					watch.setEleRate(response.getEleRate(i));
					watch.setChareEleFlag(response.getChareEleFlag(i));
					watch.setSubmitTime(response.getSubmitTime(i));
					watch.setSafearea(response.getSafeArea(i));
					watch.setGroupId(response.getGroupId(i));
					watch.setProduct(response.getProduct(i));
					watch.setUserType(response.getUserType(i));
					watch.save();	
				} else {
				
				// A new Watch takes its accountmobile from Prefs at construction and monitor mode
				// 1 by default, since this branch sets neither.
				Watch bean = new Watch();
				bean.setKeyId(response.getKeyId(i));
				bean.setWatchId(response.getWatchId(i));
				bean.setWatchName(response.getNickName(i));
				bean.setSerialNum(response.getSerialNum(i));
				bean.setAvatar(response.getAvatar(i));
				bean.setMobile(response.getMobile(i));
				bean.setOnline(response.getOnline(i));
				bean.setSimUpdated(response.getSimUpdated(i));
				bean.setProduct(response.getProduct(i));
				bean.setLocateInfo(response.getLatitude(i), response.getLongitude(i), response.getLocateType(i));
				bean.setEleRate(response.getEleRate(i));
				bean.setChareEleFlag(response.getChareEleFlag(i));
				bean.setSubmitTime(response.getSubmitTime(i));
				bean.setSafearea(response.getSafeArea(i));
				bean.setDeepMode(response.getDeepMode(i));				
				bean.setGroupId(response.getGroupId(i));
				bean.setUserType(response.getUserType(i));
				bean.save();
				}
				// Any entry with simUpdated set raises the shared unread flag. Nothing here clears
				// it, so a later list without updates leaves it at 1.
				if (response.getSimUpdated(i)) {
					NavigationAdapter.watchUnreadFlag = 1;
				}
			}
		}
				
	}	


}
