/*
 * Exposes HTTP controls for a background backup export: starting it from a date, stopping it,
 * toggling all-day runs, setting the stored start date and reading status. Before a start, it
 * checks both the export and the import service, so a request made while either is running only
 * gets a status message. The export itself runs on a new thread, so the start request returns as
 * soon as the thread is launched.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.record.services.impl.JBackupExportServiceImpl;
import com.obroro.apphost.record.services.impl.JBackupImportServiceImpl;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JStatus;

import java.sql.Timestamp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/backup/export")
public class JBackupExportController {

    private final Logger LOGGER = LoggerFactory.getLogger(JBackupExportController.class);

    @Autowired
    private JBackupExportServiceImpl backupServiceExport;

    @Autowired
    private JBackupImportServiceImpl backupServiceImport;

    @PostMapping
    public ResponseEntity<String> doBackupAfterDate(@RequestParam Long initialDate) {
        // initialDate is milliseconds since the epoch, the unit the Timestamp in the messages
        // reads; for example, 86400000 prints as one day after 1970-01-01. A date that
        // JCalendarUtil reports as after today is refused with 412.
        if(JCalendarUtil.isAfterDay(initialDate)){
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(
                    new JStatus("INITIAL DATE NEED EQUAL OR BEFORE TODAY - " + new Timestamp(initialDate)).toString());
        }
        // A busy service is answered with 200 and a message, not an error status. Export is
        // checked first, so it is the one reported when both are running.
        if(backupServiceExport.isRunningBackup()){
            return ResponseEntity.status(HttpStatus.OK).body(
                    new JStatus("BACKUP EXPORT IS RUNNING").toString());
        }
        if(backupServiceImport.isRunningBackup()){
            return ResponseEntity.status(HttpStatus.OK).body(
                    new JStatus("BACKUP IMPORT IS RUNNING").toString());
        }
        if(!backupServiceExport.isRunningBackup()){
            // The work runs outside the request thread, and its progress is only visible later
            // through /status.
            new Thread(() -> backupServiceExport.makeBackup(initialDate, true)).start();
            return ResponseEntity.status(HttpStatus.OK).body(
                    new JStatus("BACKUP STARTED IN " + new Timestamp(initialDate)).toString());
        }
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("BACKUP IS RUNNING").toString());
    }


    @PostMapping("/stopped")
    public ResponseEntity<String> stoppedBackup() {
        String status = backupServiceExport.stoppedRunningBackup();
        return ResponseEntity.status(HttpStatus.OK).body(status);
    }

    @PostMapping("/runAllDay")
    public ResponseEntity<String> setRunBackupAllDay(
            @RequestParam(value = "run", required = true, defaultValue = "false") Boolean run){
        // Turning all-day on for export turns it off for import, while passing false leaves import
        // unchanged. A missing run parameter binds to false, because a defaultValue makes Spring
        // treat the parameter as optional.
        backupServiceExport.setRunBackupAllDay(run);
        if(run)
            backupServiceImport.setRunBackupAllDay(false);
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("RUN BACKUP ALL DAY - " + run).toString());
    }
    @PostMapping("/initialDate")
    public ResponseEntity<String> setInitialDate(
            @RequestParam(value = "initialDate", required = true) Long initialDate){
        // The date is stored without the after-today check that the start endpoint applies.
        backupServiceExport.setInitialDate(initialDate);
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("SET INITIAL DATE - " + new Timestamp(initialDate)).toString());
    }
    @GetMapping("/status")
    public ResponseEntity<String> getStatus() {
        return ResponseEntity.status(HttpStatus.OK).body(
                backupServiceExport.statusBackup());
    }
    @GetMapping("/initialDate")
    public ResponseEntity<String> getInitialDate() {
        return ResponseEntity.status(HttpStatus.OK).body(
                backupServiceExport.initialBackup());
    }
}
