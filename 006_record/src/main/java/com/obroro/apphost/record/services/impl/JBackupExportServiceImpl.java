/*
 * Exports call recordings held in MongoDB GridFS into dated folders under the user's home
 * directory, writing each file's metadata as JSON next to an MP3 copy. makeBackup walks a period
 * in one-hour windows and pages through the files whose call date falls in each window. It counts
 * exported and failed files in a JBackupStatusDTO and mails the admin when any fail. Progress
 * lives in the in-memory running flag and day fields and is saved to JConfigBackupProperties under
 * keys such as status, lastDayRun, lastDay, startBackup and startBackupChanged, which the startup
 * hook reads back. A midnight schedule resumes from lastDayRun, or from a start day the user
 * changed, and stoppedRunningBackup clears the flag that the export loop checks after each file.
 */
package com.obroro.apphost.record.services.impl;

import com.google.gson.Gson;
import com.obroro.apphost.record.dto.JBackupStatusDTO;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.enums.EStatusBackup;
import com.obroro.apphost.record.repository.IFsFileRepository;
import com.obroro.apphost.record.services.IBackupService;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JConfigBackupProperties;
import com.obroro.apphost.record.utils.JFileUtil;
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
import java.util.Optional;
import java.util.logging.Level;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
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

@Service
public class JBackupExportServiceImpl implements IBackupService {

    private final Logger LOGGER = LoggerFactory.getLogger(JBackupExportServiceImpl.class);

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private MongoTemplate mongoTemplate;

    /**
     * Opens the content stream of a GridFS file in createFileMp3.
     */
    @Autowired
    private GridFsOperations operations;

    @Autowired
    private JConfigBackupProperties config;

    /**
     * Maps a GridFS filename to its JFsFile metadata record; also used to delete duplicate
     * records.
     */
    @Autowired
    private IFsFileRepository fsFileRepository;

    @Autowired
    private JFileUtil fileUtil;

    @Autowired
    private JEmailAlertService emailAlertService;

    /**
     * formatPath turns a call start into the yyyy/MM/dd folder used both under the backup root and
     * under the recording spool; formatDate gives the dd/MM/yyyy HH:mm:ss text saved as lastDay
     * and shown in the status.
     */
    private SimpleDateFormat formatPath;
    private SimpleDateFormat formatDate;

    /**
     * True only while makeBackup runs. makeBackup does nothing while it is set, and clearing it
     * from stoppedRunningBackup ends the export after the file in progress.
     */
    private boolean runningBackup;

    /**
     * Holds the int value of an EStatusBackup constant; it is written to the config key status at
     * startup, when a run starts, on success and on a user stop.
     */
    private int status;

    private String startDateBackup;

    /**
     * Text and epoch-millisecond forms of the last day reached. makeBackup updates them per page
     * and per file, and they are saved as lastDay and lastDayRun so the next scheduled run can
     * resume there.
     */
    private String dayRunningBackup;

    private Long dayRunningBackupL;

    private Gson gson;

    public JBackupExportServiceImpl() {
        runningBackup = false;

        status = EStatusBackup.STOPPED_BY_USER.getValue();

        startDateBackup = "";
        dayRunningBackup = "";
        dayRunningBackupL = System.currentTimeMillis();

        formatPath = new SimpleDateFormat("yyyy/MM/dd");
        formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        gson = new Gson();
    }

    /**
     * Runs after injection and restores the saved status and last day before any backup can start.
     */
    @PostConstruct
    private void JBackupServiceImpl() {
        this.status = config.readConfigInteger("status");

        dayRunningBackupL = config.readConfigLong("lastDayRun");
        dayRunningBackup = config.readConfig("lastDay");

        // A lastDayRun of zero means no day was saved yet. The start is then taken from the oldest
        // recording at midnight of its day and saved as lastDayRun, lastDay and startBackup.
        if (dayRunningBackupL == 0) {
            dayRunningBackupL = readFirstElement();
            dayRunningBackup = formatDate.format(dayRunningBackupL);
            config.saveConfig("lastDayRun", dayRunningBackupL);
            config.saveConfig("lastDay", dayRunningBackup);
            config.saveConfig("startBackup", dayRunningBackupL);
        }

        // A new instance starts with the running flag false, so a saved RUNNING status means the
        // previous run never reached its end; it is turned into ERROR and saved.
        if (status == EStatusBackup.RUNNING.getValue()) {
            status = EStatusBackup.ERROR.getValue();
            config.saveConfig("status", status);
        }

    }

    /**
     * Returns one page of files whose call date lies in [startDate, endDate), ordered by filename
     * and then call date so that successive page requests follow the same order.
     */
    private Page<JFsFile> findAllByDateInterval(Date startDate, Date endDate, Integer page, Integer pageSize) {

        // 
        // Create sort to file and date. 
        Sort.Order sortByFilenameIndex = Sort.Order.asc("filename");
        Sort.Order sortByStartDateIndex = Sort.Order.asc("metadata.cdrs.calldate");
        Sort sort = Sort.by(sortByFilenameIndex, sortByStartDateIndex);

        Pageable pageable = PageRequest.of(page, pageSize, sort);

        Query query = createCriteriaByDate(startDate, endDate).with(pageable);

        List<JFsFile> recordingsList = mongoTemplate.find(query, JFsFile.class);

        // getPage runs the count query only when the total can't be inferred from the page itself;
        // for example, a first page of 37 files with size 100 gives a total of 37 without
        // counting.
        return PageableExecutionUtils.getPage(
                recordingsList,
                pageable,
                () -> mongoTemplate.count(query, JFsFile.class));

    }

    /**
     * The range is compared against epoch milliseconds. The lower bound is inclusive and the upper
     * bound exclusive, so a window from 01:00 to 02:00 includes 01:00:00.000 and leaves
     * 02:00:00.000 to the next window.
     */
    private Query createCriteriaByDate(Date startDate, Date endDate) {

        List<Criteria> andOperator = new ArrayList<>();
        andOperator.add(Criteria
                .where("metadata.cdrs.calldate")
                .gte(startDate.getTime())
                .lt(endDate.getTime()));

        if (!andOperator.isEmpty()) {
            Criteria[] andOperatorsCriteriaArray = new Criteria[andOperator.size()];
            andOperatorsCriteriaArray = andOperator.toArray(andOperatorsCriteriaArray);
            return new Query(new Criteria().andOperator(andOperatorsCriteriaArray));
        }

        return new Query();

    }

    /**
     * Read first element in db and return date
     *
     * @return the date of first element in db
     */
    public Long readFirstElement() {
        // Sorts files by call date ascending and takes the first, then reads the start of the
        // first CDR in its metadata record. Hour, minute and second are then zeroed, so a first
        // call at 14:25:10 gives 00:00:00 of that day.
        Long date = 0L;
        Calendar call = Calendar.getInstance();
        //
        // Create query to the more old cdr. 
        GridFSFile gridFSFile = gridFsTemplate.findOne(new Query(Criteria.where("metadata.cdrs.calldate").exists(true)).limit(1).with(Sort.by(Sort.Direction.ASC, "metadata.cdrs.calldate")));

        // With no matching file the calendar keeps the current time, so the result is today at
        // 00:00:00.
        if (gridFSFile != null) {
            String protocol = gridFSFile.getFilename();
            Optional<JFsFile> fsFile = findByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
            List<JCdr> cdrs = fsFile.get().getMetadata().getCdrs();
            if (cdrs != null && !cdrs.isEmpty()) {
                Date dateMoreOldRecord = JCalendarUtil.getDate(cdrs.get(0).getDateStart());
                call.setTime(dateMoreOldRecord);
            }
        }

        //
        // Refactor date to start equal zero hours
        call.set(Calendar.HOUR_OF_DAY, 0);
        call.set(Calendar.MINUTE, 0);
        call.set(Calendar.SECOND, 0);

        date = call.getTimeInMillis();
        return date;
    }

    /**
     * When more than one document matches, the single-result query throws
     * IncorrectResultSizeDataAccessException. All matches are then loaded, every one but the first
     * is deleted, and the first is returned.
     */
    private Optional<JFsFile> findByFilenameOrMetadataCdrsLinkedid(String filename, String linkedid) {
        try {
            return fsFileRepository.findByFilenameOrMetadataCdrsLinkedid(filename, linkedid);
        } catch (IncorrectResultSizeDataAccessException ex) {
            LOGGER.error("Duplicated value detected, trying to remove...", ex);
            List<JFsFile> files = fsFileRepository.findAllByFilenameOrMetadataCdrsLinkedid(filename, linkedid);
            fsFileRepository.deleteAll(files.subList(1, files.size()));

            return Optional.of(files.get(0));
        }
    }

    /**
     * initialDate is epoch milliseconds. comeFromFront starts at midnight of that day and runs up
     * to now. Otherwise the run ends at today 00:00:00. A call made while a run is active does
     * nothing.
     */
    @Override
    public void makeBackup(Long initialDate, boolean comeFromFront) {
        // 
        // Do backup only if the backup process is not in progress.
        if (!runningBackup) {

            // Saving the start and clearing the changed flag makes the next scheduled run resume
            // from lastDayRun rather than from a start day the user set earlier.
            config.saveConfig("startBackup", initialDate);
            config.saveConfig("startBackupChanged", false);

            runningBackup = true;
            status = EStatusBackup.RUNNING.getValue();
            System.out.println("BACKUP RUNNING - " + new Timestamp(initialDate));

            // Backup root; each exported file goes into a yyyy/MM/dd folder beneath it.
            Path recordPath = Paths.get(System.getProperty("user.home") + "/.obroro/backup/recording");

            Calendar calendarInitialDate = Calendar.getInstance();
            calendarInitialDate.setTimeInMillis(initialDate);

            // hour holds the hour of the current window and always starts at 0. The first window
            // therefore ends at 01:00:00 of the initial day, whatever the hour of initialDate.
            int hour = 0;

            if (comeFromFront) {
                // Start at 00:00:00.
                calendarInitialDate.set(Calendar.HOUR_OF_DAY, hour);
                calendarInitialDate.set(Calendar.MINUTE, 0);
                calendarInitialDate.set(Calendar.SECOND, 0);
            }
            LOGGER.info(formatDate.format(calendarInitialDate.getTime()));
            System.out.println(formatDate.format(calendarInitialDate.getTime()));
            startDateBackup = formatDate.format(calendarInitialDate.getTime());

            Calendar calendarFinalDate = Calendar.getInstance();
            calendarFinalDate.setTimeInMillis(initialDate);

            // The first window ends at hour + 1 of the initial day. Later, with hour 23,
            // HOUR_OF_DAY 24 rolls over to 00:00 of the next day because Calendar is lenient by
            // default.
            calendarFinalDate.set(Calendar.HOUR_OF_DAY, hour + 1);
            calendarFinalDate.set(Calendar.MINUTE, 0);
            calendarFinalDate.set(Calendar.SECOND, 0);
            // A front run that starts today has a single window, up to now.
            if (JCalendarUtil.isToday(calendarInitialDate) && comeFromFront) {
                calendarFinalDate = Calendar.getInstance();
            }
            LOGGER.info(formatDate.format(calendarFinalDate.getTime()));

            LOGGER.info("START *******************************************");
            System.out.println(formatDate.format(calendarFinalDate.getTime()));
            System.out.println("START *******************************************");

            // Upper bound of the whole run: the current moment for a front run, or today's
            // midnight otherwise.
            Calendar calendarFinal = Calendar.getInstance();
            if (!comeFromFront) {
                // Final date is today at 00:00:00.
                calendarFinal.set(Calendar.HOUR_OF_DAY, 0);
                calendarFinal.set(Calendar.MINUTE, 0);
                calendarFinal.set(Calendar.SECOND, 0);
            }

            //
            // Save status. 
            config.saveConfig("status", status);
            // Set once any page returns a file, even one that is skipped for lacking CDRs; below,
            // it decides whether lastDay falls back to where the loop stopped.
            boolean foundFile = false;

            // Collects the total, exported and error counts for the final log and the admin email.
            JBackupStatusDTO backupStatus = new JBackupStatusDTO();
            backupStatus.setInitialDate(formatDate.format(calendarInitialDate.getTime()));
            backupStatus.setFinalDate(formatDate.format(calendarFinal.getTime()));

            // 
            // Loop process, hour by hour, over the whole period. 
            while (runningBackup && calendarInitialDate.before(calendarFinal)) {
                // Example: a scheduled run from yesterday 00:00 handles the windows 00–01, 01–02
                // and so on up to 23–24. The start then moves to today 00:00, which is not before
                // calendarFinal, so the loop ends after 24 windows.
                LOGGER.info("\nPERIOD [" + calendarInitialDate.getTime() + " - " + calendarFinalDate.getTime() + "] *******************************************");

                System.out.println("\n\nPERIOD [" + calendarInitialDate.getTime() + " - " + calendarFinalDate.getTime() + "] *******************************************");

                // Paging restarts for every window; totalPages is filled in from the first query.
                Integer page = 0;
                Integer pageSize = 100;
                Integer totalPages = 0;

                while (runningBackup && page == 0 || page < totalPages) {

                    // Progress is set to the window start before each page, so statusBackup shows
                    // where the run is even when a window has no files.
                    dayRunningBackup = formatDate.format(calendarInitialDate.getTime());
                    dayRunningBackupL = calendarInitialDate.getTimeInMillis();

                    LOGGER.info("PAGE [" + page + " - TOTAL PAGES " + totalPages + "] ");
                    System.out.println("\nPAGE [" + page + " - TOTAL PAGES " + totalPages + "] ");

                    // 
                    // Load all files for a specific page and interval of dates.
                    Page<JFsFile> pageFile = findAllByDateInterval(
                            calendarInitialDate.getTime(),
                            calendarFinalDate.getTime(),
                            page,
                            pageSize);

                    totalPages = pageFile.getTotalPages();

                    System.out.println("TOTAL ELEMENTS [" + pageFile.getTotalElements() + "] ");

                    if (page == 0) {
                        // 
                        // If is the first, put all records found in the period
                        // indepedent if the search isnt paging. 
                        backupStatus.incrementTotalElement(pageFile.getTotalElements());
                        System.out.println(backupStatus.toString());
                    }

                    List<JFsFile> listFiles = pageFile.getContent();

                    // first and i are reset for each page: first limits the lastDay save to one
                    // per page, and i numbers the files in the console output.
                    boolean first = true;
                    int i = 0;
                    for (JFsFile fsFile : listFiles) {
                        foundFile = true;
                        Date dateStart = null;
                        // Files without metadata or CDRs are skipped and counted neither as
                        // exported nor as errors; otherwise the start of the first CDR chooses
                        // both the folder and the progress value.
                        if (fsFile.getMetadata() != null && fsFile.getMetadata().getCdrs() != null && fsFile.getMetadata().getCdrs().size() > 0) {
                            dateStart = JCalendarUtil.getDate(fsFile.getMetadata().getCdrs().get(0).getDateStart());

                            dayRunningBackup = formatDate.format(dateStart);
                            dayRunningBackupL = dateStart.getTime();

                            // Only the first element of the page saves the last day processed.
                            if (first) {
                                first = false;
                                config.saveConfig("lastDayRun", dayRunningBackupL);
                                config.saveConfig("lastDay", dayRunningBackup);
                            }

                        } else {
                            continue;
                        }

                        //
                        // Create path to file protocol. 
                        String datePath = formatPath.format(dateStart);
                        String backupRecordPathStr = recordPath.toString();
                        backupRecordPathStr = backupRecordPathStr + File.separator + datePath;
                        // A failed mkdir is not reported here. The JSON write below then fails on
                        // each of its tries and the file is counted as an error.
                        if (!Files.exists(Paths.get(backupRecordPathStr))) {
                            try {
                                FileUtils.forceMkdir(new File(backupRecordPathStr));
                            } catch (IOException ex) {
                                //ignore
                            }
                        }

                        if (i == 0) {
                            System.out.println("______________________________\nPage " + page);
                        }

                        // The console shows fifty numbers per line, with numbers below ten
                        // zero-padded to two digits.
                        if (i % 50 == 0) {
                            System.out.println();
                        }
                        i++;

                        System.out.print(" " + (i < 10 ? "0" + i : i));

                        // 
                        // Create file protocol. 
                        String jsonFileStr = backupRecordPathStr + File.separator + fsFile.getFilename() + ".json";
                        String jsonData = gson.toJson(fsFile);
                        boolean writeFileJson = createFileJson(jsonData, jsonFileStr);

                        // 
                        // Create file mp3. 
                        String dateRecordPath = formatPath.format(JCalendarUtil.getDate(fsFile.getMetadata().getCdrs().get(0).getDateStart()));
                        // The MP3 is first looked for in the local recording spool under the same
                        // yyyy/MM/dd path, and the content is read from GridFS only when it is
                        // absent there.
                        String storageRecordingDateStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                        File fileMp3 = new File(storageRecordingDateStr + File.separator + fsFile.getFilename() + ".mp3");

                        boolean writeFileMp3;

                        if (fileMp3.exists()) {
                            try {
                                FileUtils.copyFile(fileMp3, new File(backupRecordPathStr + File.separator + fileMp3.getName()));
                                writeFileMp3 = true;
                            } catch (IOException e) {
                                writeFileMp3 = false;
                            }
                        } else {
                            writeFileMp3 = createFileMp3(backupRecordPathStr, fsFile.getFilename());
                        }

                        // A file counts as exported only when both the JSON step and the MP3 step
                        // succeed; any other outcome adds an error.
                        if (writeFileJson && writeFileMp3) {
                            backupStatus.incrementExported();
                        } else {
                            backupStatus.incrementErrors();
                        }

                        // 
                        // Cancel backup job. 
                        if (!runningBackup) {
                            break;
                        }
                    }

                    // After a stop this also leaves the page loop; the outer loop condition then
                    // ends the run.
                    if (!runningBackup) {
                        break;
                    }

                    page++;
                }

                // 
                // A backup started from the front stops once today is reached.
                if (JCalendarUtil.isToday(calendarInitialDate) && comeFromFront) {
                    break;
                } else {
                    // Advance to the next hour, or to the next day after 23h.
                    if (hour < 23) {
                        hour++;
                    } else {
                        calendarInitialDate.add(Calendar.DATE, 1);
                        hour = 0;
                    }

                    // Minutes and seconds are reset so that each window starts exactly on the
                    // hour.
                    calendarInitialDate.set(Calendar.HOUR_OF_DAY, hour);
                    calendarInitialDate.set(Calendar.MINUTE, 0);
                    calendarInitialDate.set(Calendar.SECOND, 0);

                    // 
                    // When started from the front and today is reached,
                    // the period ends at the current time.
                    if (JCalendarUtil.isToday(calendarInitialDate) && comeFromFront) {
                        calendarFinalDate = Calendar.getInstance();
                    } else {
                        //
                        // Configure new period for the next loop. 
                        calendarFinalDate.setTimeInMillis(calendarInitialDate.getTimeInMillis());
                        calendarFinalDate.set(Calendar.HOUR_OF_DAY, hour + 1);
                        calendarFinalDate.set(Calendar.MINUTE, 0);
                        calendarFinalDate.set(Calendar.SECOND, 0);
                    }
                }
            }

            // Skipped after a stop, since stoppedRunningBackup has already saved the status and
            // the progress.
            if (runningBackup) {
                status = EStatusBackup.SUCCESS.getValue();
                config.saveConfig("status", status);

                //
                // Decide the last day to be saved.
                if (JCalendarUtil.isToday(calendarInitialDate) && comeFromFront) {
                    Calendar call = Calendar.getInstance();
                    call.setTimeInMillis(dayRunningBackupL);
                    if (call.equals(calendarInitialDate)) {
                        dayRunningBackup = formatDate.format(calendarFinal.getTime());
                        dayRunningBackupL = calendarFinal.getTimeInMillis();
                    }

                } else if (!comeFromFront) {

                    // No file found: the last day is the end of the loop.
                    if (!foundFile) {
                        dayRunningBackup = formatDate.format(calendarInitialDate.getTime());
                        dayRunningBackupL = calendarInitialDate.getTimeInMillis();
                    }

                    // If JCalendarUtil.isAfterToday reports the saved day as later than today, it
                    // is reset to midnight of the day the run started from.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(dayRunningBackupL);

                    if (JCalendarUtil.isAfterToday(cal)) {
                        Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(initialDate);

                        c.set(Calendar.HOUR_OF_DAY, 0);
                        c.set(Calendar.MINUTE, 0);
                        c.set(Calendar.SECOND, 0);

                        dayRunningBackupL = c.getTimeInMillis();
                        dayRunningBackup = formatDate.format(c.getTime());
                    }
                }

                // lastDayRun is the start that runBackup passes to the next scheduled run unless
                // the user changes the start day.
                config.saveConfig("lastDayRun", dayRunningBackupL);
                config.saveConfig("lastDay", dayRunningBackup);

                // Any error sets SEND_EMAIL while the admin is mailed the counts. A mail failure
                // is only printed, and status ends as ERROR in either case.
                if (backupStatus.getErrors() > 0) {
                    status = EStatusBackup.SEND_EMAIL.getValue();
                    try {
                        System.out.println("Enviando email durante a exportação");
                        emailAlertService.sendErrorFilesOnExportImportBackupToAdmin(backupStatus, true);
                    } catch (Exception e) {
                        System.out.println("Erro ao tentar enviar email");
                    }
                    status = EStatusBackup.ERROR.getValue();
                }
            }

            LOGGER.info("\n\nBACKUP STATUS - " + backupStatus.toString());
            System.out.println("\n\nBACKUP STATUS - " + backupStatus.toString());

            // Cleared on every path, including after a stop, so that a later call or schedule can
            // start a new run.
            runningBackup = false;

            LOGGER.info("END *******************************************");
        }
    }

    @Override
    public boolean isRunningBackup() {
        return runningBackup;
    }

    /**
     * Clearing the flag makes a running makeBackup stop after its current file. The status and the
     * progress reached so far are saved at once, and the current status text is returned.
     */
    @Override
    public String stoppedRunningBackup() {
        status = EStatusBackup.STOPPED_BY_USER.getValue();
        runningBackup = false;

        config.saveConfig("status", status);
        config.saveConfig("lastDayRun", dayRunningBackupL);
        config.saveConfig("lastDay", dayRunningBackup);
        return statusBackup();
    }

    /**
     * Tries the write up to five times, pausing two seconds after each failure, and logs an error
     * and returns false if no try succeeded. getBytes() encodes with the platform default charset.
     */
    private boolean createFileJson(String jsonData, String jsonFile) {
        int atempts = 1;
        boolean written = false;
        do {
            // atempts goes from 2 to 6 across the tries, so the loop condition allows five tries
            // in all.
            atempts++;
            try {
                Files.write(Paths.get(jsonFile), jsonData.getBytes());
                written = true;
                break;
            } catch (IOException e) {
                try {
                    Thread.sleep(2000);
                } catch (Exception e1) {
                    //ignore
                }
            }
        } while (atempts <= 5);

        if (!written) {
            LOGGER.error("ERROR CREATE JSON - '" + jsonFile + "'");
            return false;
        }

        return true;
    }

    /**
     * Finds the recording in GridFS by filename. When none exists, nothing is written and true is
     * returned.
     */
    private boolean createFileMp3(String path, String filename) {

        GridFSFile file = null;

        file = gridFsTemplate.findOne(new Query(new Criteria().andOperator(Criteria.where("filename").is(filename))));

        if (file != null) {
            // Tenta até 5 vezes em caso de erro de leitura
            int atempts = 1;

            do {
                InputStream recordInputStream = null;
                try {
                    atempts++;
                    // Each try opens a fresh stream from the GridFS resource, and
                    // fileUtil.verifyInputStream must accept it before anything is written.
                    recordInputStream = operations.getResource(file).getInputStream();

                    boolean fileOk = fileUtil.verifyInputStream(recordInputStream, filename, "EXPORT");

                    if (fileOk) {

                        File fileMp3 = new File(path + File.separator + filename + ".mp3");

                        OutputStream outstream = new FileOutputStream(fileMp3);

                        byte[] buffer = new byte[4096];

                        int len;
                        // Copies in 4096-byte chunks into <filename>.mp3 in the dated folder until
                        // read reports no more bytes.
                        while ((len = recordInputStream.read(buffer)) > 0) {
                            outstream.write(buffer, 0, len);
                            outstream.flush();
                        }
                        recordInputStream.close();
                        outstream.close();
                        break;
                    } else {
                        LOGGER.error("ERROR CREATE MP3 - '" + filename + "'");
                        break;
                    }
                } catch (IOException ex) {
                    // Read or write failures, and an IllegalStateException from the resource, are
                    // logged and the loop tries again.
                    LOGGER.error("PASSO 7 " + ex.getMessage());
                } catch (IllegalStateException ex) {
                    LOGGER.error("PASSO 8 " + ex.getMessage());
                } finally {
                    // The stream is closed after every try, whether it succeeded or failed.
                    if (recordInputStream != null) {
                        try {
                            recordInputStream.close();
                        } catch (IOException ex) {
                            java.util.logging.Logger.getLogger(JBackupExportServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            } while (atempts <= 5);

            if (atempts == 6) {
                LOGGER.error("ERROR CREATE MP3 - '" + filename + "'");
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Spring cron with a seconds field: fires every day at 00:00:00.
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void runBackup() {
        LOGGER.info("RUN SCHEDULE BACKUP" + new Timestamp(System.currentTimeMillis()));

        System.out.println("RUN SCHEDULE BACKUP " + new Timestamp(System.currentTimeMillis()));

        // Runs only when the all-day option is on and no run is active. The start is the changed
        // startBackup if setInitialDate flagged it, otherwise lastDayRun; makeBackup clears the
        // flag, so later nights resume from lastDayRun.
        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDay");

        if (backupAllDay && !isRunningBackup()) {
            Boolean initialDateChanged = config.readConfigBoolean("startBackupChanged");

            if (initialDateChanged) {
                dayRunningBackupL = config.readConfigLong("startBackup");
            } else {
                dayRunningBackupL = config.readConfigLong("lastDayRun");
            }
            makeBackup(dayRunningBackupL, false);

        }

    }

    /**
     * Builds JSON object text by hand from the in-memory fields plus the saved runBackupAllDay
     * flag; startIn appears only while a run is active.
     */
    @Override
    public String statusBackup() {
        String statusBackup = "";
        statusBackup = statusBackup + "\"running\": " + runningBackup + ",  ";
        statusBackup = statusBackup + "\"status\": " + status + ",  ";
        if (runningBackup) {
            statusBackup = statusBackup + "\"startIn\": \"" + startDateBackup + "\",  ";
        }

        statusBackup = statusBackup + "\"dayFormatted\": \"" + dayRunningBackup + "\",  ";
        statusBackup = statusBackup + "\"day\": " + dayRunningBackupL + ",  ";

        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDay");
        statusBackup = statusBackup + "\"runBackupAllDay\": " + backupAllDay + "";

        return "{ " + statusBackup + " }";
    }

    /**
     * Only stored here; runBackup reads it at the next midnight.
     */
    @Override
    public void setRunBackupAllDay(boolean val) {
        config.saveConfig("runBackupAllDay", val);
    }

    /**
     * A null or unchanged value leaves the config as it is. A new value is saved with
     * startBackupChanged set, so the next scheduled run starts from it instead of lastDayRun.
     */
    @Override
    public void setInitialDate(Long initialDate) {
        if (initialDate != null) {
            Long initialDateConfig = config.readConfigLong("startBackup");
            if (!initialDate.equals(initialDateConfig)) {
                config.saveConfig("startBackup", initialDate);
                config.saveConfig("startBackupChanged", true);
            }
        }
    }

    /**
     * Returns the saved startBackup in epoch milliseconds as a one-field JSON object.
     */
    @Override
    public String initialBackup() {
        return "{ \"initialDate\": " + config.readConfigLong("startBackup") + " }";
    }
}
