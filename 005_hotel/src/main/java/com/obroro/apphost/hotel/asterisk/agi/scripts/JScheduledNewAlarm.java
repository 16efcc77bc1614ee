/*
 * Collects a wake-up alarm from a caller over AGI. It asks in turn for day, month, year, hour and
 * minute, using prompt files chosen by the channel's language, and joins the replies into
 * "yyyy-MM-dd HH:mm" for Joda-Time to parse. The parsed time is read back to the caller, who then
 * confirms with a key. Key 1 hands a new JAlarmClock to the JAlarmClockScheduler singleton under
 * the caller number, key 2 sends the call back into the "alarm" dialplan context, and any other
 * reply asks again.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.google.common.base.Strings;
import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JScheduledNewAlarm extends BaseAgiScript {
    
    private Logger log = LoggerFactory.getLogger(JScheduledNewAlarm.class);
    
    /**
     * @see org.asteriskjava.fastagi.BaseAgiScript#service(org.asteriskjava.fastagi.AgiRequest, org.asteriskjava.fastagi.AgiChannel)
     */
    @Override
    public void service(AgiRequest request, AgiChannel channel) throws AgiException {

        // Each getter blocks until it gets a non-empty reply, so the playback below starts only
        // after all five fields hold digits.
        String day = getDay();
        String month = getMonth();
        String year = getYear();
        String hour = getHour();
        String min = getMin();
        this.exec("Playback", new String [] { "alarms/"+getVariable("CHANNEL(language)")+"/alarm-16"});

        // The parts are put in year-month-day order to match the pattern passed to parse below.
        String dateTime = year+"-"+month+"-"+day+" "+hour+":"+min;

        DateTime parse;
        try {
            parse = DateTime.parse(dateTime, DateTimeFormat.forPattern("yyyy-MM-dd HH:mm"));
        } catch (IllegalArgumentException e) {
            log.info("INVALID_ALARM: " + dateTime);
            service(request, channel);
            return;
        }

        // sayDateTime takes epoch seconds, hence the division by 1000, and "0" lets the caller
        // interrupt with that key; pt_BR callers get their own spoken format, every other language
        // gets the second one.
        this.sayDateTime(parse.getMillis() / 1000L, "0", getVariable("CHANNEL(language)").equals("pt_BR") ? "AdBY 'digits/pt-as' HMP" : "ABdY 'digits/at' IMP");
        
        confirmScheduler(parse);
        
    }

    /**
     * Plays the confirmation prompt and acts on the key pressed, calling itself again for any
     * reply other than 1 or 2.
     */
    private void confirmScheduler(DateTime parse) throws AgiException {
        // Waits up to 2000 ms for input; a reply of anything other than "1" or "2" lands in the
        // default case and the prompt repeats.
        String option = this.getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-17", 2000L);
        
        switch (option) {
        case "1":
            JAlarmClock scheduledAlarm = new JAlarmClock();
            scheduledAlarm.setDateTime(parse);
            
            // The alarm is stored under the caller's CALLERID(num), so it belongs to the calling
            // extension and not to a room looked up here.
            JAlarmClockScheduler.getInstance().scheduleAlarm(getVariable("CALLERID(num)"), scheduledAlarm);
            
            this.exec("Playback", new String [] { "alarms/"+getVariable("CHANNEL(language)")+"/alarm-19"});
            this.hangup();
            break;

        case "2":
            // continueAt sets where the dialplan resumes once this script returns, at priority 1
            // of extension "s" in context "alarm".
            this.continueAt("alarm", "s", "1");

            break;

        default:
             confirmScheduler(parse);
            break;
        }
    }

    /**
     * Plays the day prompt, waits up to 3000 ms for at most 2 digits, and calls itself until the
     * reply is non-empty; the other four getters follow the same pattern, with year taking up to 4
     * digits.
     */
    private String getDay() throws AgiException {
        String day =  getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-dia", 3000L, 2);
        log.info("DAY_ALARM: " + day);
        return Strings.isNullOrEmpty(day) ? getDay() : day;
    }

    private String getMonth() throws AgiException {
        String month =  getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-mes", 3000L, 2);
        log.info("MONTH_ALARM: " + month);
        return Strings.isNullOrEmpty(month) ? getMonth() : month;
    }

    private String getYear() throws AgiException {
        String year =  getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-ano", 3000L, 4);
        log.info("YEAR_ALARM: " + year);
        return Strings.isNullOrEmpty(year) ? getYear() : year;
    }

    private String getHour() throws AgiException {
        String hour =  getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-hora", 3000L, 2);
        log.info("HOUR_ALARM: " + hour);
        return Strings.isNullOrEmpty(hour) ? getHour() : hour;
    }

    private String getMin() throws AgiException {
        String min =  getData("alarms/"+getVariable("CHANNEL(language)")+"/alarm-min", 3000L, 2);
        log.info("HOUR_ALARM: " + min);
        return Strings.isNullOrEmpty(min) ? getMin() : min;
    }

    
}
