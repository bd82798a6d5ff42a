/*
 * Query helpers over stored chat records, plus a day view. getTimeLineDays lists the distinct
 * calendar days that have records, newest first, and getTimeLineEventsByDay fetches one day's
 * records. The day list depends on findAllCommuHistory returning rows in descending opTime order.
 */
package com.dorrinex.android.kidswatch.server.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.datetime.core.TimeDay;

public class CommuHistoryDao {

	public void saveCommuHistory(CommuHistory commuHistory) {
		commuHistory.save();
	}

	public static CommuHistory getCommuHistoryByTitle(String title) {
		return new Select().from(CommuHistory.class).where("title = ?", title).executeSingle();
	}

	public static CommuHistory getCommuHistoryBycommuId(long commuId) {
		return new Select().from(CommuHistory.class).where("commuId = ?", commuId).executeSingle();
	}

	public static void clearData() {
		new Delete().from(CommuHistory.class).execute();
	}

	public static List<CommuHistory> findAllCommuHistory() {
		return new Select().from(CommuHistory.class).orderBy("opTime desc").execute();
	}

	public static List<CommuHistory> findAllCommuHistoryIsCreator() {
		return new Select().from(CommuHistory.class).where("isOnline = ?", true).orderBy("commuId desc").execute();
	}

	// 获取第一条数据
	public static CommuHistory getFirstCommuHistory() {
		return new Select().from(CommuHistory.class).orderBy("opTime asc").executeSingle();
	}

	// 从数据库中读取聊天记录的天数
	public static List<TimeDay> getTimeLineDays() {
		List<TimeDay> days = new ArrayList<TimeDay>();
		List<CommuHistory> commulhistorys = findAllCommuHistory();
		// Records whose MM/dd/yyyy strings match sit next to each other only because the input is
		// sorted. So only the first, newest record of each day adds a TimeDay, and that TimeDay
		// keeps the record's own time. For example, rows from day B, day B and day A give two
		// entries.
		String previousCompareString="";
		for(int i = 0;i<commulhistorys.size() ;i++){
			long datetime = commulhistorys.get(i).getOpTime();
			TimeDay currentTime = new TimeDay(datetime);
			String comparestring = currentTime.format("MM/dd/yyyy");
			if(!comparestring.equals(previousCompareString)){
				days.add(currentTime);
				previousCompareString = comparestring;
			}
		}
		return days;
	}

	// 按天读取数据库的数据
	public static List<CommuHistory> getTimeLineEventsByDay(TimeDay date) {
		TimeDay dateBegin = date.startOfDay();
		TimeDay dateEnd = date.nextDay().startOfDay();
		// Both bounds are inclusive, so a record stamped exactly at the next day's start matches
		// this day as well as the next one.
		return new Select().from(CommuHistory.class).where("opTime >=? and opTime <=?", dateBegin.getMillis(), dateEnd.getMillis())
				.orderBy("opTime desc").execute();
	}

}
