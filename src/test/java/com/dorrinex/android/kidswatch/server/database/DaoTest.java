/*
 * Exercises the ORM-backed DAOs on the application's database. Watch lists are saved from a parsed
 * server response and kept per account mobile number. Account, contact and call-history rows are
 * read back by their keys, and notifications are grouped into timeline days. Helpers build a
 * watch's JSON, wrap several watches in a getMyWatchesResponse through Gson, and save a
 * notification at a given day and hour.
 */
package com.dorrinex.android.kidswatch.server.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorrinex.android.kidswatch.server.bean.getMyWatchesResponse;
import com.dorrinex.android.kidswatch.util.Prefs;
import com.google.gson.Gson;

import org.datetime.core.TimeDay;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

/** The DAOs over the ORM, which the app's Application initializes. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The other fields follow from watchId: watchId 2 gives id 102, serialNum SN2 and mobile
	 * 13900000002. safeArea is a JSON string inside the JSON, with radius 300 and isOpen "1".
	 */
	private static String watch(int watchId, String nickName) {
		return "{\"watchId\":" + watchId + ",\"id\":" + (watchId + 100) + ",\"nickName\":\"" + nickName
				+ "\",\"online\":true,\"serialNum\":\"SN" + watchId + "\",\"mobile\":\"1390000000" + watchId
				+ "\",\"latitude\":31.5,\"longitude\":121.25,\"eleRate\":\"80\",\"product\":\"T6\","
				+ "\"safeArea\":\"{\\\"latitude\\\":31.5,\\\"longitude\\\":121.25,\\\"radius\\\":300,\\\"isOpen\\\":\\\"1\\\"}\"}";
	}

	/**
	 * The watches are joined with commas into the data array, so no arguments give an empty array.
	 */
	private static getMyWatchesResponse myWatches(String... watches) {
		String json = "{\"returnCode\":\"0\",\"resultCode\":0,\"resultMsg\":\"ok\",\"data\":["
				+ android.text.TextUtils.join(",", watches) + "]}";
		return new Gson().fromJson(json, getMyWatchesResponse.class);
	}

	@Test
	public void watchListIsStoredPerAccountMobileAndUpdatedInPlace() {
		Prefs.saveMobilePhone(context, "13800000001");
		WatchDao.doSaveWatchList(myWatches(watch(1, "Tom"), watch(2, "Ann")));
		// Saving a list with only watch 2, renamed, leaves two watches: the save updates the
		// matching watch in place and keeps watch 1.
		WatchDao.doSaveWatchList(myWatches(watch(2, "Annie")));

		List<Watch> watches = WatchDao.findAllWatch();
		assertEquals(2, watches.size());
		// findAllWatch lists the renamed watch first, and its keyId comes from the JSON's id
		// field, 2 + 100.
		assertEquals("Annie", watches.get(0).getWatchName());
		assertEquals(102, watches.get(0).getKeyId());
		assertTrue(watches.get(1).isOnline());
		// The radius is parsed out of the nested safeArea string; a delta of 0 requires exactly
		// 300.
		assertEquals(300, WatchDao.getWatchByWatchId(1).getSafeareaRadius(), 0);
		assertTrue(WatchDao.getWatchByWatchId(1).isSafeAreaOpen());
		Watch noOpenFlag = new Watch();
		// A safe area without isOpen counts as closed.
		noOpenFlag.setSafearea("{\"radius\":300}");
		assertFalse(noOpenFlag.isSafeAreaOpen());

		// Switching the saved mobile number hides the first account's watches: the list is empty
		// and the lookup by id is null.
		Prefs.saveMobilePhone(context, "13800000002");
		assertTrue(WatchDao.findAllWatch().isEmpty());
		assertNull(WatchDao.getWatchByWatchId(1));
	}

	@Test
	public void accountsAndContactsReadBackWhatWasSaved() {
		Account account = new Account();
		account.setUserId(7);
		account.setNickName("Mum");
		account.setWatchNum(2);
		new AccountDao().saveAccount(account);
		assertEquals("Mum", AccountDao.getAccountByUserId(7).getNickName());
		assertEquals(2, AccountDao.getAccountByUserId(7).getWatchNum());
		AccountDao.clearData();
		assertNull(AccountDao.getAccountByUserId(7));

		for (int contactId = 1; contactId <= 2; contactId++) {
			Contacts contact = new Contacts();
			contact.setWatchId(5);
			contact.setContactId(contactId);
			contact.setAppNickName("Dad" + contactId);
			// Only contact 2 receives SOS, so the lookup below checks a true flag.
			contact.setReceive_sos(contactId == 2);
			new ContactsDao().saveContact(contact);
		}
		assertTrue(ContactsDao.getContactsBycontactId(5, 2).getReceive_sos());
		// The lookup needs both the watch id and the contact id; watch 6 has no contacts.
		assertNull(ContactsDao.getContactsBycontactId(6, 2));
		// findAllContacts returns contact 2 first.
		assertEquals("Dad2", ContactsDao.findAllContacts().get(0).getAppNickName());

		CommuHistory call = new CommuHistory();
		call.setTitle("Mum");
		call.setSummary("2 min");
		new CommuHistoryDao().saveCommuHistory(call);
		assertEquals("2 min", CommuHistoryDao.getCommuHistoryByTitle("Mum").getSummary());
	}

	private static void saveNotification(long notifId, int day, int hour) {
		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.MARCH, day, hour, 0, 0);
		Notification notification = new Notification();
		notification.setNotifId(notifId);
		notification.setTitle("n" + notifId);
		notification.setGmt_update(time.getTimeInMillis());
		new NotificationDao().saveNotification(notification);
	}

	@Test
	public void notificationTimelineGroupsEachDayOnceNewestFirst() {
		// Three notifications over two days: ids 3 and 1 on day 1 at hours 10 and 12, id 2 on day
		// 2 at hour 9.
		saveNotification(3, 1, 10);
		saveNotification(2, 2, 9);
		saveNotification(1, 1, 12);

		// Two distinct days are returned, newest first, so index 0 is day 2 and index 1 is day 1.
		List<TimeDay> days = NotificationDao.getTimeLineDays();
		assertEquals(2, days.size());
		assertEquals("03.02/2024", days.get(0).format("MM.dd/yyyy"));
		List<Notification> firstDay = NotificationDao.getTimeLineEventsByDay(days.get(1));
		assertEquals(2, firstDay.size());
		// Within a day the later notification comes first: n1 at hour 12 before n3 at hour 10.
		assertEquals("n1", firstDay.get(0).getTitle());
		assertEquals("n3", firstDay.get(1).getTitle());
	}
}
