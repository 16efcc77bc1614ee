/*
 * Contract for a backup run by date or all time, its status and stop texts, and all-day and
 * start-date setters.
 */
package com.obroro.apphost.record.services;

public interface IBackupService {

    void makeBackup(Long date, boolean allTime);

    boolean isRunningBackup();

    String stoppedRunningBackup();

    String statusBackup();

    String initialBackup();

    void setRunBackupAllDay(boolean runBackupAllDay);

    void setInitialDate(Long date);
}
