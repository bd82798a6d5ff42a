/*
 * Reads and writes Notification rows with ActiveAndroid queries, all static except
 * saveNotification. getTimeLineDays and getTimeLineEventsByDay together build a day-grouped
 * timeline. The first yields one TimeDay per date, and the second fetches that date's
 * notifications newest first.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.datetime.core.TimeDay;

public class NotificationDao {
	public void saveNotification(Notification notification) {
		notification.save();
	}
	
	public static Notification getNotificationByName(String name) {
		return new Select().from(Notification.class).where("nickName = ?", name).executeSingle();
	}
	public static Notification getNotificationByNotifId(long notifId) {
		return new Select().from(Notification.class).where("notifId = ?", notifId).executeSingle();
	}
	public static void clearData() {
		// Deletes every row in the table with no filter.
		new Delete().from(Notification.class).execute();
	}
	
	/**
	 * Newest gmt_update first; getTimeLineDays depends on this order.
	 */
	public static List<Notification> findAllNotification() {
		return new Select().from(Notification.class).orderBy("gmt_update desc").execute();
	}
	public static List<Notification> findAllNotificationIsCreator() {
        return new Select().from(Notification.class).where("isOnline = ?", true).orderBy("notifId desc")
                .execute();
    }
	public static Notification getFirstNotification() {
    	return new Select().from(Notification.class).orderBy("notifId asc").executeSingle();
    }
	// One entry per distinct day, taken from the notifications in gmt_update order
	public static List<TimeDay> getTimeLineDays() {
		List<TimeDay> timeLineDays = new ArrayList<TimeDay>();
		List<Notification> list = findAllNotification();
		String day = "";
		// Only a date change between neighbours adds an entry; an empty table gives an empty list.
		for(int i=0;i<list.size();i++) {
			// Example: gmt_update values at 10:00 and 08:00 on one date, then 23:00 on the day
			// before, give two entries, the 10:00 one and the 23:00 one. So each kept TimeDay
			// carries the newest time of its date, and dates come newest first.
			TimeDay timeValue = new TimeDay(list.get(i).getGmt_update());
			// The pattern includes the year, so the same month and day in different years stay
			// separate entries.
			String date = timeValue.format("MM/dd/yyyy");
			if (!date.equals(day)) {
				day = date;
				timeLineDays.add(timeValue);
			}
		}
		
		return timeLineDays;
	}
	
	public static List<Notification> getTimeLineEventsByDay(TimeDay day) {
		// Bounds of the given day
		TimeDay first = day.startOfDay();
		TimeDay last = day.nextDay().startOfDay();
		
		// Both comparisons are inclusive, so the range runs from the day's first millisecond
		// through the next day's start.
		List<Notification> timeLineEvents = new Select().from(Notification.class).where("gmt_update >=? and gmt_update <=?", first.getMillis(), last.getMillis()).orderBy("gmt_update desc").execute();
		
		return timeLineEvents;
	}
}
