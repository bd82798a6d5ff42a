package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.a.a.b_2;

public class NotificationDao {
	public void saveNotification(Notification notification) {
		notification.save();
	}
	
	public static Notification getContactByName(String name) {
		return new Select().from(Notification.class).where("nickName = ?", name).executeSingle();
	}
	/**
	 * Returns a single row, or null when no notification has that id.
	 */
	public static Notification getNotificationByNotifId(long notifId) {
		return new Select().from(Notification.class).where("notifId = ?", notifId).executeSingle();
	}
	public static void clearData() {
		new Delete().from(Notification.class).execute();
	}
	
	/**
	 * Newest notifId first; getTimeLineDays depends on this order.
	 */
	public static List<Notification> findAllNotification() {
		return new Select().from(Notification.class).orderBy("notifId desc").execute();
	}
	public static List<Notification> findAllNotificationIsCreator() {
        return new Select().from(Notification.class).where("isOnline = ?", true).orderBy("notifId desc")
                .execute();
    }
	public static Notification getFirstContact() {
    	return new Select().from(Notification.class).orderBy("notifId asc").executeSingle();
    }
	// One entry per distinct day, taken from the notifications in notifId order
	public static List<b_2> getTimeLineDays() {
		List<b_2> timeLineDays = new ArrayList<b_2>();
		List<Notification> list = findAllNotification();
		String day = "";
		// Only a date change between neighbours adds an entry, so a day that comes back later in
		// the order is listed again; an empty table gives an empty list.
		for(int i=0;i<list.size();i++) {
			b_2 timeValue = new b_2(list.get(i).getGmt_update());
			String date = timeValue.a("MM/dd/yyyy");
			if (!date.equals(day)) {
				day = date;
				timeLineDays.add(timeValue);
			}
		}
		
		return timeLineDays;
	}
	
	public static List<Notification> getTimeLineEventsByDay(b_2 day) {
		// Bounds of the given day
		b_2 first = day.h_();
		b_2 last = day.c().d();
		
		// Both bounds are inclusive, and events come back newest gmt_update first.
		List<Notification> timeLineEvents = new Select().from(Notification.class).where("gmt_update >=? and gmt_update <=?", first.a(), last.a()).orderBy("gmt_update desc").execute();
		
		return timeLineEvents;
	}
}
