/*
 * Holds the automatic recording clean-up settings as one form or request body. The schedule parts
 * are free strings with no validation here, so their format is left to whoever builds the schedule
 * from them. Which of day and dayOfWeek applies depends on the type.
 */
package com.obroro.apphost.record.dto;

/**
 * Clean-up settings: type daily, weekly or monthly, the time of day and the day, and the tolerance in days.
 */
public class JCleanRecordingConfigDTO {

    /**
     * A primitive, so it stays false when the request leaves it out.
     */
    private boolean automaticCleanRecording;

    private String automaticCleanRecordingType;

    /**
     * Minute and hour of the run. They are kept as strings, so a value like "05" is kept as
     * written.
     */
    private String minute;

    private String hour;

    /**
     * Day of the month for the monthly type; dayOfWeek serves the weekly one.
     */
    private String day;

    private String dayOfWeek;

    /**
     * Number of days of recordings kept back from clean-up. It stays 0 when not given.
     */
    private long tolerance;

    public boolean isAutomaticCleanRecording() {
        return automaticCleanRecording;
    }

    public void setAutomaticCleanRecording(boolean automaticCleanRecording) {
        this.automaticCleanRecording = automaticCleanRecording;
    }

    public String getAutomaticCleanRecordingType() {
        return automaticCleanRecordingType;
    }

    public void setAutomaticCleanRecordingType(String automaticCleanRecordingType) {
        this.automaticCleanRecordingType = automaticCleanRecordingType;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public long getTolerance() {
        return tolerance;
    }

    public void setTolerance(long tolerance) {
        this.tolerance = tolerance;
    }

}
