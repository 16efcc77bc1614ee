/*
 * Static date helpers that compare calendars by calendar day, ignoring time of day, and parse
 * timestamp strings through one shared formatter.
 */
package com.obroro.apphost.record.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JCalendarUtil {

    /**
     * SimpleDateFormat is not thread-safe, which is why getDate, its only user here, is
     * synchronized.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The limit is today at 23:59:59 with milliseconds left at the current value, so only later
     * days reliably count as after today.
     */
    public static boolean isAfterToday(Calendar date) {
        Calendar call = Calendar.getInstance();
        call.set(Calendar.HOUR_OF_DAY, 23);
        call.set(Calendar.MINUTE, 59);
        call.set(Calendar.SECOND, 59);
        if (date.after(call)) {
            return true;
        }
        return false;
    }

    public static boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    /**
     * Compares era, year and day of year, each read in its own calendar's time zone.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        boolean ret = cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
        return ret;
    }

    /**
     * A null argument throws NullPointerException when it is unboxed for setTimeInMillis.
     */
    public static boolean isAfterDay(Long date) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(date);
        return isAfterDay(cal1, Calendar.getInstance());
    }

    /**
     * Checks era, then year, then day of year; for example, day 2 of a later year against day 365
     * returns true at the year check.
     */
    public static boolean isAfterDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) {
            return false;
        }
        if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) {
            return true;
        }
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) {
            return false;
        }
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) {
            return true;
        }

        return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses the yyyy-MM-dd HH:mm:ss format in the default time zone; unparseable text is logged
     * and gives null.
     */
    public static synchronized Date getDate(String dateStart) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(dateStart));
            return cal.getTime();
        } catch (ParseException ex) {
            Logger.getLogger(JCalendarUtil.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
