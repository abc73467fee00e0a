/*
 * Compares two epoch-millisecond times by calendar day in the device's default time zone,
 * requiring both the day of year and the year to match.
 */
package app.util;

import java.util.Calendar;

public abstract class DateUtils {

    public static boolean isSameDay(long time1, long time2) {
        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();

        cal1.setTimeInMillis(time1);
        cal2.setTimeInMillis(time2);

        return (cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR));
    }

}
