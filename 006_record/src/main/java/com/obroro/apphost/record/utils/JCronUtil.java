package com.obroro.apphost.record.utils;

import java.util.Collections;
import java.util.Set;

import org.quartz.CronScheduleBuilder;
import org.quartz.DateBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Quartz triggers for a time of day: every day, one day of the week (1 = Sunday ... 7 =
 * Saturday) or one day of the month.
 */
public class JCronUtil {

    private JCronUtil() {
    }

    public static Set<Trigger> daily(int minute, int hour) {
        return trigger(CronScheduleBuilder.dailyAtHourAndMinute(hour, minute));
    }

    public static Set<Trigger> weekly(int minute, int hour, int dayOfWeek) {
        DateBuilder.validateDayOfWeek(dayOfWeek);
        return trigger(CronScheduleBuilder.weeklyOnDayAndHourAndMinute(dayOfWeek, hour, minute));
    }

    public static Set<Trigger> monthly(int minute, int hour, int dayOfMonth) {
        return trigger(CronScheduleBuilder.monthlyOnDayAndHourAndMinute(dayOfMonth, hour, minute));
    }

    private static Set<Trigger> trigger(CronScheduleBuilder schedule) {
        return Collections.singleton(TriggerBuilder.newTrigger().withSchedule(schedule).build());
    }

}
