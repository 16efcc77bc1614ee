/*
 * Copies recordings stored in MongoDB GridFS to local disk under the user's home folder, one
 * folder per upload day, writing each file's call records as a .json file and its content as an
 * .mp3 file. backupRecording walks day windows from a start time towards today, fetching matching
 * files 100 per page, while the shared runningBackup flag lets stoppedRunningBackup end the loop
 * between files. Progress, status and the start time are persisted through JConfigBackupProperties
 * so that init, the nightly runBackup job and statusBackup can read where the last run stopped.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.repository.IFsFileRepository;
import com.obroro.apphost.record.services.IBackupService;
import com.obroro.apphost.record.utils.JConfigBackupProperties;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsOperations;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Spring service holding one backup run's state in fields, so every caller sees the same flag,
 * status and progress marker.
 */
@Service
public class JBackupServiceImpl implements IBackupService {

    private final Logger LOGGER = LoggerFactory.getLogger(JBackupServiceImpl.class);

    @Autowired
    private GridFSBucket gridFSBucket;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private IFsFileRepository fsFileRepository;

    /**
     * Opens the stored content of a GridFS file as a stream when copying its audio.
     */
    @Autowired
    private GridFsOperations operations;

    /**
     * Persists the keys status, lastDayRun, lastDay, startBackup and runBackupAllDay that carry
     * backup state across restarts.
     */
    @Autowired
    private JConfigBackupProperties config;

    /**
     * formatPath turns an upload date into the nested yyyy/MM/dd folder path; formatDate gives the
     * readable timestamps shown in status and logs.
     */
    private SimpleDateFormat formatPath;
    private SimpleDateFormat formatDate;

    /**
     * Set at the start of backupRecording and cleared by stoppedRunningBackup or when the run
     * ends; the copy loops check it after each file and page.
     */
    private boolean runningBackup = false;

    /**
     * Holds a StatusBackup code and is saved under the "status" key whenever it changes.
     */
    private int status = StatusBackup.STOPPED_BY_USER.getValor();

    /**
     * Readable start of the current run, included in statusBackup only while a run is in progress.
     */
    private String startDateBackup = "";

    /**
     * Progress marker as text; it is paired with dayRunningBackupL below and saved as "lastDay".
     */
    private String dayRunningBackup = "";

    /**
     * Progress marker in epoch milliseconds, saved as "lastDayRun" and used by runBackup as the
     * next start point.
     */
    private Long dayRunningBackupL = new Date().getTime();


    public JBackupServiceImpl() {
        formatPath = new SimpleDateFormat("yyyy/MM/dd");
        formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    }

    /**
     * Restores persisted state after injection. When the stored lastDayRun is 0, the marker is
     * seeded from the earliest upload day and written to lastDayRun, lastDay and startBackup
     * together, so the first nightly run starts from the oldest recording.
     */
    @PostConstruct
    private void init() {
        status = config.readConfigInteger("status");
        dayRunningBackupL = config.readConfigLong("lastDayRun");
        dayRunningBackup = config.readConfig("lastDay");

        if (dayRunningBackupL == 0) {
            dayRunningBackupL = readFirstElement();
            dayRunningBackup = formatDate.format(dayRunningBackupL);

            config.saveConfig("lastDayRun", dayRunningBackupL);
            config.saveConfig("lastDay", dayRunningBackup);
            config.saveConfig("startBackup", dayRunningBackupL);
        }
    }

    /**
     * Selects files by GridFS upload time, whereas findAllByCriteria selects by the call date in
     * their metadata.
     */
    private List<JFsFile> findAllByUploadDateBetween(Date begin, Date end) {
        return fsFileRepository.findAllByUploadDateBetween(begin, end);
    }

    /**
     * Returns one zero-based page of files whose CDR call date lies in [startDate, endDate).
     * Sorting by filename and then call date keeps page boundaries stable between successive page
     * queries, and the count query runs only when PageableExecutionUtils cannot infer the total
     * from the page contents.
     */
    private Page<JFsFile> findAllByCriteria(Date startDate, Date endDate, Integer page, Integer pageSize) {
        final Sort.Order sortByFilenameIndex = Sort.Order.asc("filename");
        final Sort.Order sortByStartDateIndex = Sort.Order.asc("metadata.cdrs.calldate");

        final Sort sort = Sort.by(sortByFilenameIndex, sortByStartDateIndex);
        final Pageable pageable = PageRequest.of(page, pageSize, sort);

        final Query query = createCriteria(startDate, endDate).with(pageable);

        List<JFsFile> list = mongoTemplate.find(query, JFsFile.class);

        return PageableExecutionUtils.getPage(list, pageable, () -> mongoTemplate.count(query, JFsFile.class));
    }

    private Query createCriteria(Date startDate, Date endDate) {
        List<Criteria> andOperator = new ArrayList<>();
        // Call dates are compared as epoch milliseconds, so the half-open bounds match only
        // numeric calldate values inside the cdrs array.
        andOperator.add(Criteria.where("metadata.cdrs.calldate").gte(startDate.getTime()).lt(endDate.getTime()));
        if (!andOperator.isEmpty()) {
            Criteria[] andOperatorsCriteriaArray = new Criteria[andOperator.size()];
            andOperatorsCriteriaArray = andOperator.toArray(andOperatorsCriteriaArray);
            return new Query(new Criteria().andOperator(andOperatorsCriteriaArray));
        } else {
            return new Query();
        }
    }

    /**
     * Copies the first GridFS file with exactly this name to path/filename.mp3 in 4096-byte
     * chunks. No file is written when the name is not found, and an existing .mp3 is truncated and
     * replaced; I/O failures are logged through java.util.logging and the run continues.
     */
    private void createFileMp3ByFilename(String path, String filename) {
        GridFSFile file = gridFsTemplate.findOne(
                new Query(
                        new Criteria().andOperator(
                                Criteria.where("filename").is(filename)
                        )));
        if (file != null) {
            try {
                InputStream is = operations.getResource(file).getInputStream();

                File f1 = new File(path + File.separator + filename + ".mp3");
                OutputStream outstream = new FileOutputStream(f1);
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) > 0) {
                    outstream.write(buffer, 0, len);
                }
                outstream.close();
            } catch (IOException ex) {
                java.util.logging.Logger.getLogger(JBackupServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalStateException ex) {
                java.util.logging.Logger.getLogger(JBackupServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Finds the oldest upload date and moves it to local midnight, or today's midnight when no
     * file exists. Milliseconds are not cleared, so an upload at 14:23:05.250 yields 00:00:00.250
     * of that day.
     */
    public Long readFirstElement() {
        Long date = Long.valueOf(0);

        Calendar call = Calendar.getInstance();

        GridFSFile gridFSFile = gridFsTemplate.findOne(new Query().limit(1).with(Sort.by(Sort.Direction.ASC, "uploadDate")));
        if (gridFSFile != null) {
            Date uploadDate = gridFSFile.getUploadDate();
            call.setTime(uploadDate);
        }
        call.set(Calendar.HOUR_OF_DAY, 0);
        call.set(Calendar.MINUTE, 0);
        call.set(Calendar.SECOND, 0);
        date = call.getTimeInMillis();

        return date;
    }

    /**
     * Copies day windows from initialDate onwards; it returns at once when a run is already in
     * progress. comeFromFront marks a request from the user, which runs up to the current instant,
     * while a scheduled run stops at today's midnight.
     */
    @Override
    public void backupRecording(Long initialDate, boolean comeFromFront) {
        if (!runningBackup) {
            // The requested start is saved before any copying, so initialBackup reports it even if
            // the run is stopped early.
            config.saveConfig("startBackup", initialDate);

            runningBackup = true;
            status = StatusBackup.RUNNING.getValor();

            System.out.println("BACKUP RUNNING - " + new Timestamp(initialDate));

            Path dir = Paths.get(System.getProperty("user.home") + "/.obroro/backup/recording");

            Calendar calendarInitialDate = Calendar.getInstance();
            calendarInitialDate.setTimeInMillis(initialDate);
            // Front requests start at the day's midnight; scheduled runs keep the exact resume
            // time, which may be the upload time of the last file copied.
            if (comeFromFront) {
                calendarInitialDate.set(Calendar.HOUR_OF_DAY, 0);
                calendarInitialDate.set(Calendar.MINUTE, 0);
                calendarInitialDate.set(Calendar.SECOND, 0);
            }
            LOGGER.info(formatDate.format(calendarInitialDate.getTime()));
            System.out.println(formatDate.format(calendarInitialDate.getTime()));

            startDateBackup = formatDate.format(calendarInitialDate.getTime());

            // The first window ends at the next midnight after the start day, keeping the
            // milliseconds of initialDate.
            Calendar calendarFinalDate = Calendar.getInstance();
            calendarFinalDate.setTimeInMillis(initialDate);

            calendarFinalDate.add(Calendar.DAY_OF_MONTH, 1);
            calendarFinalDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarFinalDate.set(Calendar.MINUTE, 0);
            calendarFinalDate.set(Calendar.SECOND, 0);

            LOGGER.info(formatDate.format(calendarFinalDate.getTime()));

            LOGGER.info("START *******************************************");
            System.out.println(formatDate.format(calendarFinalDate.getTime()));
            System.out.println("START *******************************************");

            // Outer loop bound: now for front runs, and today's midnight for scheduled runs so
            // that only finished days are copied.
            Calendar calendarFinal = Calendar.getInstance();

            if (!comeFromFront) {
                calendarFinal.set(Calendar.HOUR_OF_DAY, 0);
                calendarFinal.set(Calendar.MINUTE, 0);
                calendarFinal.set(Calendar.SECOND, 0);
            }

            config.saveConfig("status", status);

            // Records whether any file was copied during the whole run; after the loop a scheduled
            // run without files moves the marker forward.
            boolean foundFile = false;
            while (runningBackup && calendarInitialDate.before(calendarFinal)) {
                LOGGER.info("\nPERIOD [" + calendarInitialDate.getTime() + " - " + calendarFinalDate.getTime() + "] *******************************************");
                System.out.println("\nPERIOD [" + calendarInitialDate.getTime() + " - " + calendarFinalDate.getTime() + "] *******************************************");

                // totalPages starts at 0 so the first page is always queried; each day window
                // restarts at page 0.
                Integer page = 0, pageSize = 100, totalPages = 0;

                // && binds tighter than ||, so this reads (runningBackup && page == 0) || page <
                // totalPages. With 250 matches totalPages is 3 and pages 0 to 2 are fetched; with
                // no matches page becomes 1 and the loop ends.
                while (runningBackup && page == 0 || page < totalPages) {
                    // The marker is set to the window start before querying, so status shows the
                    // current day even when the day has no files.
                    dayRunningBackup = formatDate.format(calendarInitialDate.getTime());
                    dayRunningBackupL = calendarInitialDate.getTimeInMillis();

                    LOGGER.info("PAGE [" + page + " - TOTAL PAGES " + totalPages + "] ");

                    Page<JFsFile> pageFile = findAllByCriteria(calendarInitialDate.getTime(), calendarFinalDate.getTime(), page, pageSize);
                    totalPages = pageFile.getTotalPages();
                    List<JFsFile> listFiles = pageFile.getContent();

                    boolean first = true;
                    int i = 0;

                    for (JFsFile f : listFiles) {
                        foundFile = true;
                        System.out.println(++i + "/" + listFiles.size() + " - " + f.toString());
                        Date uploadDate = f.getUploadDate();

                        // The marker then advances to each copied file's upload time.
                        dayRunningBackup = formatDate.format(uploadDate);
                        dayRunningBackupL = uploadDate.getTime();

                        // Only the first file of each page is persisted here; later progress is
                        // saved when the run ends or is stopped.
                        if (first) {
                            first = false;
                            config.saveConfig("lastDayRun", dayRunningBackupL);
                            config.saveConfig("lastDay", dayRunningBackup);
                        }

                        // The folder comes from the upload date, not the call date used to select
                        // the file.
                        String path = formatPath.format(uploadDate);
                        String pasta = dir.toString();
                        pasta += File.separator + path;
                        if (!Files.exists(Paths.get(pasta))) {
                            try {
                                // A failed folder creation is ignored here; the writes below then
                                // fail and report their own errors.
                                FileUtils.forceMkdir(new File(pasta));
                            } catch (IOException e) {
                            }
                        }

                        String fileName = pasta + File.separator + f.getFilename() + ".json";
                        String data = "";
                        // Each CDR's toString is joined with commas and the trailing comma is
                        // removed, so records A and B give "A,B"; a file without CDRs gets an
                        // empty .json file.
                        if (f.getMetadata() != null && f.getMetadata().getCdrs() != null && f.getMetadata().getCdrs().size() > 0) {
                            for (JCdr cdr : f.getMetadata().getCdrs()) {
                                data += cdr.toString() + ",";
                            }
                            data = data.substring(0, data.length() - 1);
                        }
                        writeAndCreateFileJson(data, fileName);
                        createFileMp3ByFilename(pasta, f.getFilename());

                        // A stop request takes effect after the current file has been fully
                        // written.
                        if (!runningBackup) {
                            break;
                        }
                    }
                    if (!runningBackup) {
                        break;
                    }
                    page++;
                }

                // A front run ends once today's window is done, so calendarInitialDate stays on
                // today.
                if (isToday(calendarInitialDate) && comeFromFront) {
                    break;
                }

                // The next window starts at the following midnight, keeping the millisecond part
                // of the previous start.
                calendarInitialDate.add(Calendar.DAY_OF_MONTH, 1);
                calendarInitialDate.set(Calendar.HOUR_OF_DAY, 0);
                calendarInitialDate.set(Calendar.MINUTE, 0);
                calendarInitialDate.set(Calendar.SECOND, 0);

                // When the next day is today, the window ends at the current instant rather than
                // the next midnight.
                if (isToday(calendarInitialDate) && comeFromFront) {
                    calendarFinalDate = Calendar.getInstance();
                } else {
                    // Later windows cover a full 24 hours from the new start.
                    calendarFinalDate.setTimeInMillis(calendarInitialDate.getTimeInMillis());

                    calendarFinalDate.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            // Reached only when no stop was requested; a stopped run keeps the status and marker
            // that stoppedRunningBackup saved.
            if (runningBackup) {
                status = StatusBackup.SUCCESS.getValor();
                config.saveConfig("status", status);

                // If the marker still equals today's window start, no file was copied today, so
                // the marker moves to the window end, the time the loop began today's window.
                if (isToday(calendarInitialDate) && comeFromFront) {
                    Calendar call = Calendar.getInstance();
                    call.setTimeInMillis(dayRunningBackupL);
                    if (call.equals(calendarInitialDate)) {
                        dayRunningBackup = formatDate.format(calendarFinalDate.getTime());
                        dayRunningBackupL = calendarFinalDate.getTimeInMillis();
                    }
                } else if (!comeFromFront && !foundFile) {
                    dayRunningBackup = formatDate.format(calendarInitialDate.getTime());
                    dayRunningBackupL = calendarInitialDate.getTimeInMillis();
                }

                config.saveConfig("lastDayRun", dayRunningBackupL);
                config.saveConfig("lastDay", dayRunningBackup);
            }

            // Cleared on every path so a later call can start a new run.
            runningBackup = false;

            LOGGER.info("END *******************************************");
        }
    }

    /**
     * Compares era, year and day of year in the default time zone, ignoring the time of day.
     */
    private boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }

    @Override
    public boolean isRunningBackup() {
        return runningBackup;
    }

    /**
     * Clears the flag that the running loop checks and persists the current marker, so the next
     * scheduled run resumes from the last upload time reached; returns the same text as
     * statusBackup.
     */
    @Override
    public String stoppedRunningBackup() {
        status = StatusBackup.STOPPED_BY_USER.getValor();
        runningBackup = false;

        config.saveConfig("status", status);
        config.saveConfig("lastDayRun", dayRunningBackupL);
        config.saveConfig("lastDay", dayRunningBackup);

        return statusBackup();
    }

    /**
     * Creates or replaces the file with the text in the platform default charset; failures are
     * only printed.
     */
    private static void writeAndCreateFileJson(String data, String nameFile) {
        try {
            Files.write(Paths.get(nameFile), data.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Six-field Spring cron: second 0, minute 0, hour 0, every day. It resumes from the persisted
     * lastDayRun, not the in-memory marker, and only when runBackupAllDay is set and no run is
     * active.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void runBackup() {
        LOGGER.info("RUN SCHEDULE BACKUP" + new Timestamp(new Date().getTime()));
        System.out.println("RUN SCHEDULE BACKUP " + new Timestamp(new Date().getTime()));

        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDay");
        if (backupAllDay && !isRunningBackup()) {
            dayRunningBackupL = config.readConfigLong("lastDayRun");
            backupRecording(dayRunningBackupL, false);
        }
    }

    /**
     * Builds the JSON text by hand, for example { "running": false,  "status": 0,  "dayFormatted":
     * "...",  "day": 1700000000000,  "runBackupAllDay": true }; "startIn" appears only during a
     * run.
     */
    @Override
    public String statusBackup() {
        String statusBackup = "";
        statusBackup += "\"running\": " + runningBackup + ",  ";
        statusBackup += "\"status\": " + status + ",  ";
        if (runningBackup) {
            statusBackup += "\"startIn\": \"" + startDateBackup + "\",  ";
        }
        statusBackup += "\"dayFormatted\": \"" + dayRunningBackup + "\",  ";
        statusBackup += "\"day\": " + dayRunningBackupL + ",  ";
        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDay");
        statusBackup += "\"runBackupAllDay\": " + backupAllDay + "";
        return "{ " + statusBackup + " }";

    }

    /**
     * Turns nightly runs on or off; with an initialDate it also resets the start and both resume
     * markers, so the next nightly run begins there.
     */
    @Override
    public void setRunBackupAllDay(boolean val, Long initialDate) {
        config.saveConfig("runBackupAllDay", val);
        if (initialDate != null) {
            dayRunningBackupL = initialDate;
            dayRunningBackup = formatDate.format(initialDate);
            config.saveConfig("startBackup", initialDate);
            config.saveConfig("lastDayRun", initialDate);
            config.saveConfig("lastDay", formatDate.format(initialDate));
        }
    }

    /**
     * Reports the persisted start of the latest run as epoch milliseconds.
     */
    @Override
    public String initialBackup() {
        return "{ \"initialDate\": " + config.readConfigLong("startBackup") + " }";
    }

    /**
     * Numeric codes for a run's outcome, persisted under "status" and sent to clients, so each
     * code must keep its value.
     */
    public enum StatusBackup {

        SUCCESS(0), RUNNING(1), STOPPED_BY_USER(2), ERROR(3);

        private int valor;

        StatusBackup(int valor) {
            this.valor = valor;
        }

        public int getValor() {
            return valor;
        }
    }

}
