/*
 * Formats a millisecond timestamp against the current time in the default time zone. The same day
 * gives hours and minutes, and another day of the same year gives month and day. Another year
 * gives two-digit year, month and day.
 */
package com.dorrinex.android.kidswatch.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatter {
    public static String formatTimestamp(final long timestamp) {
        final Calendar tmpCal = getCal();
        final Calendar tmpCal2 = getCal();
        tmpCal.setTimeInMillis(timestamp);
        final boolean yearEquals = tmpCal2.get(Calendar.YEAR) == tmpCal
                .get(Calendar.YEAR);
        final boolean monthEquals = tmpCal2.get(Calendar.MONTH) == tmpCal
                .get(Calendar.MONTH);
        final boolean dateEquals = tmpCal2.get(Calendar.DATE) == tmpCal
                .get(Calendar.DATE);

        SimpleDateFormat sdf = null;
        if (yearEquals) {
            // Month and day of month are compared separately, and both must match to mean the same
            // calendar day.
            if (monthEquals && dateEquals) {
                sdf = new SimpleDateFormat("HH:mm");
            } else {
                sdf = new SimpleDateFormat("MM-dd");
            }
        } else {
            sdf = new SimpleDateFormat("yy-MM-dd");
        }
        return sdf.format(new Date(timestamp));
    }

    private static final Calendar getCal() {
        return Calendar.getInstance();
    }
}
