/*
 * Serializable weekly time window: days is a seven-character flag string and start and end are
 * four-digit times, with two static helpers that turn those strings into display text.
 * getLestDisturbResponse parses JSON lists into these objects and writes them back out.
 */
package com.dorrinex.android.kidswatch.server.bean;

import android.content.Context;

import com.dorrinex.android.kidswatch.R;

import java.io.Serializable;

public class Alarm implements Serializable {
	/**
	 * Changing this value stops earlier serialized Alarm objects from deserializing into this
	 * class.
	 */
	private static final long serialVersionUID = 7060210561600666681L;
	
	private int id;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
	    return this.id;
	}

	/**
	 * Builds a comma-separated list of localized day names, one for each position in mDays that
	 * holds '1'. Each name is taken from the days_of_week array at that same position. For
	 * example, "1010000" gives entries 0 and 2 joined by a comma. Other characters are skipped, an
	 * empty string yields "", and an mDays longer than the array throws.
	 */
	static public String getDaysOfWeek(Context context, String mDays) {
        String[] DAY_STRINGS = null;
        DAY_STRINGS =context.getResources().getStringArray(
                R.array.days_of_week);
        
        String repeat = "";
        boolean addSplit = false;
        for (int i = 0; i < mDays.length(); i++) {
            if (String.valueOf(mDays.charAt(i)).equals("1")) {
                // addSplit turns true after the first match, so commas go only between names and
                // never before the first one.
                if (addSplit && i < mDays.length())
                    repeat += ",";
                repeat += DAY_STRINGS[i];
                addSplit = true;
            }
        }
        return repeat;
    }
    
	/**
	 * These defaults select no day, so getDaysOfWeek returns "" for a new Alarm.
	 */
	private String days = "0000000";
	private String start = "0100";
	private String end = "1500";
	
	public String getDays() {
		return days;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}

    /**
     * A null time becomes "00:00" and a four-character value like "0930" becomes "09:30". Any
     * other length, such as "9:30", is returned unchanged.
     */
    public static String timeFormat(String time) {
        if(time == null) {
            time = "00:00";
        } else if (4 == time.length()) {
            time = time.substring(0, 2)+":"+time.substring(time.length()-2);
        }
        return time;
    }
}
