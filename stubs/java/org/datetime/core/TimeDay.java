package org.datetime.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Stand-in for the date-time library's TimeDay: an instant in milliseconds, read in the device's
 * default time zone. The code formats it with a SimpleDateFormat pattern and takes the bounds of
 * its day: startOfDay() gives midnight of that day, nextDay() the same time one day later.
 */
public class TimeDay {

	private final long millis;

	/** Now. */
	public TimeDay() {
		this(System.currentTimeMillis());
	}

	public TimeDay(long millis) {
		this.millis = millis;
	}

	public long getMillis() {
		return millis;
	}

	public String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(millis);
	}

	public TimeDay startOfDay() {
		Calendar calendar = calendar();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return new TimeDay(calendar.getTimeInMillis());
	}

	public TimeDay nextDay() {
		Calendar calendar = calendar();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return new TimeDay(calendar.getTimeInMillis());
	}

	private Calendar calendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}
}
