/*
 * Static helpers that compare dates by calendar day against the current moment and parse
 * "yyyy-MM-dd HH:mm:ss" strings into Date. Each "now" comes from Calendar.getInstance(), in the
 * default time zone and locale.
 */
package com.obroro.apphost.audit.recording.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JCalendarUtil {
    
    /**
     * SimpleDateFormat keeps mutable state while parsing, so this shared static instance is used
     * only inside synchronized(sdf).
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static boolean isAfterToday(Calendar date) {
        Calendar call = Calendar.getInstance();
        // The limit is today at 23:59:59, with the current milliseconds kept, so any time tomorrow
        // or later returns true and any time today returns false.
        call.set(Calendar.HOUR_OF_DAY, 23);
        call.set(Calendar.MINUTE, 59);
        call.set(Calendar.SECOND, 59);
        if(date.after(call)) {
            return true;
        } else {
            return false;
        }  
    }
    
    public static boolean isToday(Calendar date){
        return isSameDay(date, Calendar.getInstance());
    }
    
    /**
    * <p>Checks if two calendars represent the same day ignoring time.</p>
    *
    * @param cal1  the first calendar, not altered, not null
    * @param cal2  the second calendar, not altered, not null
    * @return true if they represent the same day
    */
   public static boolean isSameDay(Calendar cal1, Calendar cal2) {
       return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                       cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                       cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
   }
   
   /**
    * Compares the given epoch milliseconds with now by calendar day only, so a later time on the
    * same day gives false.
    */
   public static boolean isAfterDay(Long date){
       Calendar cal1 = Calendar.getInstance();
       cal1.setTimeInMillis(date);
     return isAfterDay( cal1, Calendar.getInstance());
   }
   
   /**
    * Orders by era, then year, then day-of-year, and returns true only when cal1 falls on a
    * strictly later day; equal days give false.
    */
   public static boolean isAfterDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        
        if ( cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return false;
        if ( cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return true;
        if ( cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return false;
        if ( cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return true;
       return cal1.get(Calendar.DAY_OF_YEAR) > cal2.get(Calendar.DAY_OF_YEAR);
     
   }

    public static Date getDate(String dateStart) {
        try {
            Calendar cal = Calendar.getInstance();
            synchronized (sdf) {
                cal.setTime(sdf.parse(dateStart));
            }
            return cal.getTime();
        } catch (ParseException ex) {
            // A parse failure is logged and null is returned, so callers must check the result.
            Logger.getLogger(JCalendarUtil.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
       
    }
}
