/*
 * Contract for an import run by date or all time, with running, stop, status and all-day controls.
 */
package com.obroro.apphost.record.services;

public interface IBackupImportService {

    void makeImportBackupToDB(Long date, boolean allTime);

    boolean isRunningBackup();

    String stoppedRunningBackup();
    
    String statusBackup();

    String initialBackup();

    void setRunBackupAllDay(boolean runBackupAllDay, Long date);

}
