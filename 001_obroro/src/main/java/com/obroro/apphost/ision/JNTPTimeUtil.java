/*
 * Converts between NTP seconds, counted from 1900, and Java Calendar or Joda DateTime values,
 * counted from 1970, by shifting a fixed number of seconds. It also re-expresses a zoned calendar
 * as a GMT calendar.
 */
package com.obroro.apphost.ision;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class JNTPTimeUtil {
 
    /**
     * There are seventy 365-day years plus 17 leap days, so 25,567 days × 86,400 = 2,208,988,800
     * seconds.
     */
    private static final long NTP_GAP_SECONDS = (365L * 70 + 70 / 4) * 24 * 60 * 60;
 
    public Calendar toDateTime(long ntp) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
 
        // The input is whole seconds, so any fractional NTP part is not represented. The result is
        // in UTC.
        cal.setTimeInMillis((ntp - NTP_GAP_SECONDS) * 1000);
 
        return cal;
    }
 
    public org.joda.time.DateTime toJodaDateTime(long ntp) {
        Calendar c = toDateTime(ntp);
 
        return new DateTime(c.getTimeInMillis());
    }
 
    /**
     * A non-zero offset is added to the instant, so the GMT calendar shows the local wall-clock
     * time. With a −3 h zone, 15:00 UTC becomes a calendar that reads 12:00 GMT.
     */
    public static Calendar toUTC(Calendar cal) {
        TimeZone tz = cal.getTimeZone();
 
        int offset = tz.getOffset(cal.getTimeInMillis());
 
        if (offset == 0) return cal;
 
        GregorianCalendar gcal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
 
        gcal.setTimeInMillis(cal.getTimeInMillis() + offset);
 
        return gcal;
    }
 
    public  long toNTPSeconds(Calendar cal) {
        // Milliseconds are truncated to whole seconds before the gap is added back.
        return (cal.getTimeInMillis() / 1000) + NTP_GAP_SECONDS;
    }
 
}
