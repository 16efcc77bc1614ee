/*
 * Mirrors the export controls for the backup import service: start from a date, stop, toggle
 * all-day runs, set or read the start date, and read status. A start is refused with a message
 * while either service runs, so an import never begins during an export through this endpoint.
 * Accepted imports run on their own thread, and the caller polls /status for progress.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.record.services.impl.JBackupExportServiceImpl;
import com.obroro.apphost.record.services.impl.JBackupImportServiceImpl;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JStatus;

import java.sql.Timestamp;

import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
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
@RequestMapping("/api/v1/backup/import")
public class JBackupImportController {

    private final Logger LOGGER = LoggerFactory.getLogger(JBackupImportController.class);
    private final StandardPBEStringEncryptor ENCRYPTOR = new StandardPBEStringEncryptor();

    @Autowired
    private JBackupImportServiceImpl backupServiceImport;

    @Autowired
    private JBackupExportServiceImpl backupServiceExport;

    @PostMapping
    public ResponseEntity<String> doBackupAfterDate(@RequestParam Long initialDate) {
        // Dates after today, in epoch milliseconds, get 412 with the date printed as a Timestamp.
        if(JCalendarUtil.isAfterDay(initialDate)){
            return ResponseEntity.status(HttpStatus.PRECONDITION_FAILED).body(
                    new JStatus("INITIAL DATE NEED EQUAL OR BEFORE TODAY - " + new Timestamp(initialDate)).toString());
        }
        // The export check comes before the import check, so if both are running the reply names
        // the export.
        if(backupServiceExport.isRunningBackup()){
            return ResponseEntity.status(HttpStatus.OK).body(
                    new JStatus("BACKUP EXPORT IS RUNNING").toString());
        }
        if(backupServiceImport.isRunningBackup()){
            return ResponseEntity.status(HttpStatus.OK).body(
                    new JStatus("BACKUP IMPORT IS RUNNING").toString());
        }
        // Reached only when neither service reported a running backup; the request returns at once
        // with 200.
        new Thread(() -> backupServiceImport.makeBackup(initialDate, true)).start();
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("BACKUP STARTED IN " + new Timestamp(initialDate)).toString());
    }

    @PostMapping("/stopped")
    public ResponseEntity<String> stoppedBackup() {
        String status = backupServiceImport.stoppedRunningBackup();
        return ResponseEntity.status(HttpStatus.OK).body(status);
    }

    @PostMapping("/runAllDay")
    public ResponseEntity<String> setRunBackupAllDay(
            @RequestParam(value = "run", required = true, defaultValue = "false") Boolean run){
        // Enabling all-day import disables all-day export, while run=false touches only import. An
        // absent run parameter defaults to false.
        backupServiceImport.setRunBackupAllDay(run);
        if(run)
            backupServiceExport.setRunBackupAllDay(false);
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("RUN BACKUP ALL DAY - " + run).toString());
    }
    @PostMapping("/initialDate")
    public ResponseEntity<String> setInitialDate(
            @RequestParam(value = "initialDate", required = true) Long initialDate){
        // No range check is made here, unlike the start endpoint, so a future date is stored as
        // given.
        backupServiceImport.setInitialDate(initialDate);
        return ResponseEntity.status(HttpStatus.OK).body(
                new JStatus("SET INITIAL DATE - " + new Timestamp(initialDate)).toString());
    }
    @GetMapping("/status")
    public ResponseEntity<String> getStatus() {
        // The body is the service's status string, returned as is.
        return ResponseEntity.status(HttpStatus.OK).body(backupServiceImport.statusBackup());
    }
    @GetMapping("/initialDate")
    public ResponseEntity<String> getInitialDate() {
        return ResponseEntity.status(HttpStatus.OK).body(
                backupServiceImport.initialBackup());
    }
}
