/*
 * Imports recordings from a dated backup tree into the database and the recording storage folders,
 * one day folder at a time. It runs either on demand or from a nightly schedule. makeBackup lists
 * the yyyy/MM/dd folders that fall in a date range and reads each folder's JSON metadata files.
 * For every recording not yet in the repository whose MP3 exists, it saves a JFsFile and copies
 * both files to the storage tree. A progress cursor (dayRunningBackupL with its text twin
 * dayRunningBackup), the run status and the start date are held in fields and persisted through
 * JConfigBackupProperties, so a later scheduled run resumes from the cursor. Failures are counted
 * in a JBackupStatusDTO and, when any occur, reported by email.
 */
package com.obroro.apphost.record.services.impl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obroro.apphost.record.dto.JBackupStatusDTO;
import com.obroro.apphost.record.dto.JFileJson;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.enums.EStatusBackup;
import com.obroro.apphost.record.repository.IFsFileRepository;
import com.obroro.apphost.record.services.IBackupService;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JConfigBackupProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * Spring keeps one instance of this service, so every field below is shared by makeBackup, the
 * scheduled runBackup and the stop and status calls.
 */
@Service
public class JBackupImportServiceImpl implements IBackupService {

    private final Logger LOGGER = LoggerFactory.getLogger(JBackupImportServiceImpl.class);

    @Autowired
    private IFsFileRepository fsFileRepository;

    @Autowired
    private JConfigBackupProperties config;

    @Autowired
    private JEmailAlertService emailAlertService;

    /**
     * Formats the first CDR start date as the yyyy/MM/dd folder that the imported MP3 and JSON are
     * copied into.
     */
    private SimpleDateFormat formatPath;
    /**
     * Formats every date shown or persisted as text: the cursor string, the start of the run and
     * the range in the status DTO.
     */
    private SimpleDateFormat formatDate;

    /**
     * True while makeBackup loops. makeBackup does nothing when it is already true, and
     * stoppedRunningBackup clears it to end the loop after the current file.
     */
    private boolean runningBackup = false;
    /**
     * Holds an EStatusBackup value as an int; it is persisted under statusImport and reported by
     * statusBackup.
     */
    private int status = EStatusBackup.STOPPED_BY_USER.getValue();

    /**
     * Formatted start of the current run's range; statusBackup shows it only while a run is under
     * way.
     */
    private String startDateBackup = "";
    /**
     * Cursor as text: the day of the last recording reached, persisted under lastDayImport.
     */
    private String dayRunningBackup = "";
    /**
     * The same cursor in epoch milliseconds, persisted under lastDayRunImport and read back by
     * runBackup as the start of the next run.
     */
    private Long dayRunningBackupL = System.currentTimeMillis();

    /**
     * Parses each metadata JSON file straight into a JFsFile entity.
     */
    private Gson gson;

    /**
     * local do backup [${user.home}/.obroro/backup/recording/], onde a exportação grava
     */
    private String BACKUP_PATH = "";

    /**
     * The backup root is built from user.home and ends in a slash; readFolders and readFilesJson
     * strip it from absolute paths to get relative names such as 2019/09/25.
     */
    public JBackupImportServiceImpl() {
        formatPath = new SimpleDateFormat("yyyy/MM/dd");
        formatDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        gson = new Gson();
        BACKUP_PATH = System.getProperty("user.home") + "/.obroro/backup/recording/";
    }

    /**
     * Inicia as configurações do backup
     */
    @PostConstruct
    private void JBackupServiceImpl() {
        // Runs after injection, because config is not yet set in the constructor; it restores the
        // status and cursor left by the last run.
        status = config.readConfigInteger("statusImport");
        dayRunningBackupL = config.readConfigLong("lastDayRunImport");
        dayRunningBackup = config.readConfig("lastDayImport");

        // A zero cursor means no run was ever recorded. The cursor is then set to 00:00:00.000 of
        // today, and that same value is saved as the cursor and as startBackupImport.
        if (dayRunningBackupL == 0) {
            Calendar call = Calendar.getInstance();
            call.set(Calendar.HOUR_OF_DAY, 0);
            call.clear(Calendar.MINUTE);
            call.clear(Calendar.SECOND);
            call.clear(Calendar.MILLISECOND);
            dayRunningBackupL = call.getTimeInMillis();
            dayRunningBackup = formatDate.format(dayRunningBackupL);

            config.saveConfig("lastDayRunImport", dayRunningBackupL);
            config.saveConfig("lastDayImport", dayRunningBackup);
            config.saveConfig("startBackupImport", dayRunningBackupL);
        }
    }

    /**
     * Realiza a importação dos arquivos de backup (json e mp3) para o banco de dados e para o file system
     * @param initialDate data inicial para o backup
     * @param runAllDate - se true, parte de 00:00 de initialDate até o momento atual; se false, até 00:00 de hoje
     */
    @Override
    public void makeBackup(Long initialDate, boolean runAllDate) {
        // A call made while a run is under way returns without doing anything.
        if (!runningBackup) {
            // Records the requested start and clears the changed flag that setInitialDate raises
            // when a different start is chosen.
            config.saveConfig("startBackupImport", initialDate);
            config.saveConfig("startBackupChangedImport", false);
            runningBackup = true;
            status = EStatusBackup.RUNNING.getValue();
            System.out.println("\n=========================================\nBACKUP RUNNING - " + new Timestamp(initialDate));
            System.out.println("START IN - " + new Timestamp(System.currentTimeMillis()));
            /*
             * Pasta de trabalho com arquivos
             */
            Paths.get(System.getProperty("user.home") + "/.obroro/backup/recording");
            //pasta inicial em que irá começar o backup (até 00:00:00)
            Calendar calendarInitialDate = Calendar.getInstance();
            // Start of the range: initialDate as given, or 00:00:00 of its day when runAllDate is
            // true; the milliseconds are kept in both cases.
            calendarInitialDate.setTimeInMillis(initialDate);

            if (runAllDate) {
                //se prever o backup ate hoje, mode o tempo para corrigir a data
                calendarInitialDate.set(Calendar.HOUR_OF_DAY, 0);
                calendarInitialDate.set(Calendar.MINUTE, 0);
                calendarInitialDate.set(Calendar.SECOND, 0);
            }
            LOGGER.info(formatDate.format(calendarInitialDate.getTime()));
            System.out.println(formatDate.format(calendarInitialDate.getTime()));
            startDateBackup = formatDate.format(calendarInitialDate.getTime());

            //pasta final em que irá começar o backup (até 23:59:59)
            Calendar calendarFinalDate = Calendar.getInstance();
            // End of the initial day at 23:59:59, written only to the log and the console.
            calendarFinalDate.setTimeInMillis(initialDate);
            calendarFinalDate.set(Calendar.HOUR_OF_DAY, 23);
            calendarFinalDate.set(Calendar.MINUTE, 59);
            calendarFinalDate.set(Calendar.SECOND, 59);
            LOGGER.info(formatDate.format(calendarFinalDate.getTime()));
            LOGGER.info("START *******************************************");
            System.out.println(formatDate.format(calendarFinalDate.getTime()));
            System.out.println("START *******************************************");

            //pasta final em que irá terminar o backup
            Calendar calendarFinal = Calendar.getInstance();
            // End of the range: the current time when runAllDate is true, otherwise 00:00:00 of
            // today. readFolders later moves this same Calendar one day ahead in place.
            if (!runAllDate) {
                // se for apenas o dia de hoje, avaliar a hora final
                calendarFinal.set(Calendar.HOUR_OF_DAY, 0);
                calendarFinal.set(Calendar.MINUTE, 0);
                calendarFinal.set(Calendar.SECOND, 0);
            }

            // Collects the imported and error counters and the range used in the summary and the
            // email report.
            JBackupStatusDTO backupStatus = new JBackupStatusDTO();
            backupStatus.setInitialDate(formatDate.format(calendarInitialDate.getTime()));
            backupStatus.setFinalDate(formatDate.format(calendarFinal.getTime()));

            // RUNNING is persisted before scanning. It stays stored if the folder listing fails,
            // because the success branch below is then skipped.
            config.saveConfig("statusImport", status);

            // Set once any recording's CDR date has been read; it decides below whether the cursor
            // falls back to the start of the range.
            boolean foundFile = false;
            List<String> folders = null;
            try {
                // A listing failure is swallowed and leaves folders null, so no folder is
                // processed and only the final summary runs.
                folders = readFolders(BACKUP_PATH, calendarInitialDate, calendarFinal);
            } catch (Exception e) {
            }
            if (folders != null) {
                for (String dateFolder : folders) {
                    // Stop check between folders; the flag is also checked after each file.
                    if (!runningBackup) {
                        break;
                    }

                    //marca para salvar a data do primeiro arquivo da pasta
                    boolean firstDate = true;

                    //lê os arquivos dispostos em json (metadados)
                    List<JFileJson> listFilesJson = readFilesJson(dateFolder);
                    //lê os arquivos mp3 que não possuem metadados [procedimento de recuperacão]
                    List<String> filesMp3More = readFilesMp3More(dateFolder);
                    // Each MP3 without a matching JSON counts as one error and is not imported.
                    if (filesMp3More.size() > 0) {
                        backupStatus.incrementErrors(filesMp3More.size());
                    }

                    int i = 0;
                    for (JFileJson fileJson : listFilesJson) {
                        if (i == 0) {
                            System.out.println("______________________________");
                        }
                        // Console progress starts a new line every 25 files and prints the index
                        // zero-padded to two digits, for example 7 as 07.
                        if (i % 25 == 0) {
                            System.out.println();
                        }
                        i++;

                        System.out.print(" " + (i < 10 ? "0" + i : i));

                        String json = fileJson.getJson();
                        if (json != null) {
                            JFsFile fsFile = null;
                            try {
                                boolean canImportThisFile = true;
                                // Only metadata with at least one CDR is handled; other files are
                                // skipped without counting an error. Malformed JSON is only logged
                                // by the JsonSyntaxException handler below and is not counted
                                // either.
                                fsFile = gson.fromJson(json, JFsFile.class);
                                Date dateStart = null;

                                /*
                                 * O metadata deve estar relacionado a pelo menos uma ficha (cdr)
                                 */
                                if (fsFile != null && fsFile.getMetadata() != null && fsFile.getMetadata().getCdrs() != null && fsFile.getMetadata()
                                        .getCdrs().size() > 0) {
                                    // The MP3 is expected beside its JSON with the same base name,
                                    // for example abc.json and abc.mp3 in the same day folder.
                                    String fileMp3Str =
                                            BACKUP_PATH + File.separator + dateFolder + File.separator + fileJson.getFilename() + ".mp3";
                                    File fileMp3Backup = new File(fileMp3Str);

                                    try {
                                        // The first CDR's start date becomes the cursor. Because
                                        // files are taken in sorted order, the cursor advances
                                        // with each recording that has a CDR date.
                                        dateStart = JCalendarUtil.getDate(fsFile.getMetadata().getCdrs().get(0).getDateStart());
                                        dayRunningBackup = formatDate.format(dateStart);
                                        dayRunningBackupL = dateStart.getTime();
                                        foundFile = true;

                                        // Only the first recording of each folder persists the
                                        // cursor right away, so a run that dies mid-folder leaves
                                        // the stored cursor at that folder's first recording.
                                        if (firstDate) {
                                            firstDate = false;
                                            config.saveConfig("lastDayRunImport", dayRunningBackupL);
                                            config.saveConfig("lastDayImport", dayRunningBackup);
                                        }

                                        /*
                                         * Deve possuir arquivo físico MP3
                                         */
                                        Integer count = fsFileRepository.countByFilename(fsFile.getFilename());
                                        // A filename already in the repository is skipped without
                                        // counting an error, so repeated runs over the same days
                                        // do not insert it again.
                                        if (count == null || count == 0) {                                                                                                            
                                            if (fileMp3Backup != null && fileMp3Backup.exists()) {
                                                    System.out.println("IMPORT " + json);
                                                    System.out.println("\n\nINSERT " + fsFile.toString());
                                                    JMetadata metadata = fsFile.getMetadata();
                                                    fsFile.setMetadata(metadata);
                                                    // save returns the persisted entity, whose generated
                                                    // id is printed.
                                                    fsFile = fsFileRepository.save(fsFile);
                                                    System.out.println("\nFsFile " + fsFile.getId());

                                                    backupStatus.incrementExported();
                                            } else {
                                                // Metadata without its MP3 counts as an error and is
                                                // neither saved nor copied.
                                                backupStatus.incrementErrors();
                                                canImportThisFile = false;
                                            }
                                        } else {
                                            canImportThisFile = false;
                                        }
                                    }catch (Exception e) {
                                        // Any failure while reading the date, querying or saving
                                        // counts as one error and skips the copy.
                                        LOGGER.error("\n-------------------\nError JSON - " + json);
                                        LOGGER.error("Message    - " + e.getMessage());
                                        canImportThisFile = false;
                                        backupStatus.incrementErrors();
                                    }
                                    
                                    // Files are copied only after a successful insert.
                                    if (canImportThisFile) {
                                        // The destination follows the recording's own CDR date,
                                        // not the backup folder name; a CDR starting on 25/09/2019
                                        // goes to storage-rec/2019/09/25.
                                        String dateRecordPath = formatPath.format(JCalendarUtil
                                            .getDate(fsFile.getMetadata().getCdrs().get(0).getDateStart()));

                                        String asteriskRecordingDateStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                                        
                                        try {
                                            // copyFile creates missing parent folders of the
                                            // destination. Each failed copy counts a separate
                                            // error while the row stays inserted, so one recording
                                            // can add two errors.
                                            FileUtils.copyFile(fileMp3Backup, new File(asteriskRecordingDateStr + File.separator + fileMp3Backup.getName()));
                                        }catch (IOException e) {
                                            backupStatus.incrementErrors();
                                        }
                                        try {
                                            File fileJsonBackup = new File(BACKUP_PATH + File.separator + dateFolder + File.separator + fileJson.getFilename() + ".json");
                                            FileUtils.copyFile(fileJsonBackup, new File(asteriskRecordingDateStr + File.separator + fileJsonBackup.getName()));
                                        }catch (IOException e) {
                                            backupStatus.incrementErrors();
                                        }

                                    }
                                }

                            } catch (JsonSyntaxException e) {
                                LOGGER.error("\n-------------------\nError CAST ALTO - " + json);
                                LOGGER.error("Message    - " + e.getMessage());
                            }
                        }
                        // Stop check after each file, so a stop lets the current file finish
                        // first.
                        if (!runningBackup) {
                            break;
                        }
                    }

                    if (!runningBackup) {
                        break;
                    }
                }

                // Reached only when the run was not stopped; after a stop, the status and cursor
                // stay as stoppedRunningBackup saved them.
                if (runningBackup) {
                    status = EStatusBackup.SUCCESS.getValue();
                    config.saveConfig("statusImport", status);

                    // For a full-day run starting today, if no recording moved the cursor off the
                    // start of the range, the cursor jumps to calendarFinal. At this point
                    // calendarFinal already holds the extra day that readFolders added.
                    if (isToday(calendarInitialDate) && runAllDate) {
                        Calendar call = Calendar.getInstance();
                        call.setTimeInMillis(dayRunningBackupL);
                        if (call.equals(calendarInitialDate)) {
                            //executou todo o dia sem dar falha em nenhum momento. marcou como a data final
                            dayRunningBackup = formatDate.format(calendarFinal.getTime());
                            dayRunningBackupL = calendarFinal.getTimeInMillis();
                        }
                    } else if (!runAllDate) {
                        // If no record was reached, the cursor goes back to the start of the
                        // searched range.
                        if (!foundFile) {
                            // When no recording was reached, the next scheduled run starts from
                            // this same range again.
                            dayRunningBackup = formatDate.format(calendarInitialDate.getTime());
                            dayRunningBackupL = calendarInitialDate.getTimeInMillis();
                        }

                        //caso seja a data de um dia que ainda não acabou
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(dayRunningBackupL);
                        // When JCalendarUtil.isAfterToday reports the cursor's day as after today,
                        // the cursor is pulled back to 00:00:00 of initialDate's day.
                        if (JCalendarUtil.isAfterToday(cal)) {
                            //marca para ficar registrado que já procedeu a pesquisa de todo o dia
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(initialDate);
                            c.set(Calendar.HOUR_OF_DAY, 0);
                            c.set(Calendar.MINUTE, 0);
                            c.set(Calendar.SECOND, 0);
                            dayRunningBackupL = c.getTimeInMillis();
                            dayRunningBackup = formatDate.format(c.getTime());
                        }
                    }
                    // The cursor is persisted after every completed run, whichever branch set it.
                    config.saveConfig("lastDayRunImport", dayRunningBackupL);
                    config.saveConfig("lastDayImport", dayRunningBackup);

                    if (backupStatus.getErrors() > 0) {
                        // SEND_EMAIL is set while mailing. Afterwards the in-memory status becomes
                        // ERROR even if sending fails, while statusImport keeps the SUCCESS value
                        // saved above.
                        status = EStatusBackup.SEND_EMAIL.getValue();

                        try {
                            System.out.println("Enviando email durante a importação");
                            LOGGER.error("\n\nBACKUP STATUS - " + backupStatus.toString());
                            // mergeTotal runs here before sending, and again in the final summary.
                            backupStatus.mergeTotal();
                            emailAlertService.sendErrorFilesOnExportImportBackupToAdmin(backupStatus, false);
                        } catch (Exception e) {
                            System.out.println("Erro ao tentar enviar email");
                        }
                        status = EStatusBackup.ERROR.getValue();
                    }
                }
            }
            //finaliza

            backupStatus.mergeTotal();
            // The summary runs after every run, including after a stop or a listing failure. It
            // clears runningBackup so the next call can start.
            LOGGER.info("\n\nBACKUP STATUS - " + backupStatus.toString());
            System.out.println("\n\nBACKUP STATUS - " + backupStatus.toString());
            runningBackup = false;
            System.out.println("\nEND ******************************************* " + new Timestamp(System.currentTimeMillis()));
            LOGGER.info("\nEND ******************************************* " + new Timestamp(System.currentTimeMillis()));
        }
    }

    /**
     * Lista de diretórios em uma pasta
     */
    private List<String> readFolders(String pasta, Calendar initialDate, Calendar finalDate) throws IOException {
        // Returns the relative day folders in the range in sorted order. finalDate is moved one
        // day ahead in place, and the caller's calendarFinal keeps that change.
        System.out.println("FOLDERS - [" + initialDate.getTime() + " - " + finalDate.getTime() + "]");
        finalDate.add(Calendar.DATE, 1);//adiciona dia

        System.out.println("FOLDERS - [" + initialDate.getTime() + " - " + finalDate.getTime() + "]");

        List<String> lista = new ArrayList<String>();
        // Files.walk recurses the whole tree; try-with-resources closes the stream.
        try (Stream<Path> files = Files.walk(Paths.get(pasta))) {
            files.filter(arquivo -> arquivo.toFile().isDirectory()).forEach(arquivo -> {
                String path = arquivo.toAbsolutePath().toString();
                // Stripping BACKUP_PATH leaves a relative path; only the ten-character yyyy/MM/dd
                // form passes the length check.
                path = path.replace(BACKUP_PATH, "");

                //somente diretórios do padrão 2019/09/25
                if (path.length() == 10) {
                    // The folder date keeps the current time of day. A folder on the initial day
                    // always counts; the upper bound stays strict.
                    Calendar date = Calendar.getInstance();
                    String[] split = path.split(File.separator);
                    // Each part is parsed digit by digit: "2019" gives ((2*10+0)*10+1)*10+9 =
                    // 2019, and "09" gives 9. Non-digit characters are not checked.
                    int[] vals = Arrays.stream(split).mapToInt(str -> str.chars().reduce(0, (val, ch) -> val * 10 + ch - '0')).toArray();
                    // Calendar months are zero-based, hence the minus one. The time of day stays
                    // at the current time.
                    date.set(vals[0], vals[1] - 1, vals[2]);

                    // Example: the range runs from 24/09 00:00 to 25/09 00:00, so the end is
                    // widened to 26/09 00:00; at 10:00, folder 2019/09/24 counts as the same day,
                    // 2019/09/25 (25/09 10:00) is before the end and counts, and 2019/09/26 does
                    // not.
                    if ((date.after(initialDate) || isSameDay(date, initialDate)) && date.before(finalDate)) {
                        lista.add(path);
                    }
                }
            });
        }
        //ordena
        Collections.sort(lista);

        // The folders are sorted as strings, which for yyyy/MM/dd is chronological order.
        return lista;
    }

    /**
     * Recupera os arquivos json de uma pasta especificada
     */
    private List<JFileJson> readFilesJson(String directory) {
        // Reads every .json file under the day folder, subfolders included, into pairs of base
        // name and content.
        List<JFileJson> jsons = new ArrayList<>();

        try {
            String folder = BACKUP_PATH + directory;

            System.out.println("\n\n==========================================================");
            System.out.println("ARQUIVOS DO DIRETORIO [" + folder + "]");

            try (Stream<Path> files = Files.walk(Paths.get(folder))) {
                files.filter(arquivo -> arquivo.toFile().isFile() && arquivo.toFile().toString().endsWith(".json"))
                        .forEach(arquivo -> {
                            String name = arquivo.toFile().toString();
                            if (name.endsWith(".json")) {
                                //somente os jsons
                                String fileName = name.replace(".json", "");
                                // Example: .../recording/2019/09/25/abc.json loses ".json", the
                                // root, "2019/09/25" and the separators, leaving abc. Each replace
                                // removes every occurrence, not only a prefix or suffix.
                                fileName = fileName.replace(BACKUP_PATH, "");
                                fileName = fileName.replace(directory, "");
                                fileName = fileName.replace(File.separator, "");

                                //le o json
                                String json = readLineByLineJava8(arquivo.toAbsolutePath());
                                jsons.add(new JFileJson(fileName, json));
                            }
                        });
            }

        } catch (IOException ex) {
            // A walk failure is logged, and the files read so far are still returned.
            java.util.logging.Logger.getLogger(JBackupImportServiceImpl.class.getName()).log(Level.SEVERE, null, ex);
        }

        // JFileJson's own ordering sets the import order within the folder.
        Collections.sort(jsons);
        return jsons;
    }

    /**
     * Recupera os arquivos mp3 que não possuem json (meta) de uma pasta especificada
     */
    private List<String> readFilesMp3More(String directory) {
        // The entries are the missing JSON paths, not the MP3 paths; makeBackup uses only their
        // count. Listing errors are ignored, and whatever was collected is returned.
        List<String> list = new ArrayList<String>();

        try {
            String folder = BACKUP_PATH + directory;

            try (Stream<Path> files = Files.walk(Paths.get(folder))) {
                files.filter(arquivo -> arquivo.toFile().isFile() && arquivo.toFile().toString().endsWith(".mp3"))
                        .forEach(arquivo -> {
                            String name = arquivo.toFile().toString();
                            if (name.endsWith(".mp3")) {
                                //somente os mp3 que não possuem json associado
                                String fileName = name.replace(".mp3", ".json");
                                // abc.mp3 counts only when abc.json is absent from the same
                                // folder.
                                if (!Files.exists(Paths.get(fileName))) {
                                    list.add(fileName);
                                }
                            }
                        });
            }

        } catch (IOException e) {
        }

        return list;
    }

    /**
     * Returns the file content with every line ending in a newline. On a read failure it prints
     * the stack trace and returns the text read so far.
     */
    private static String readLineByLineJava8(Path filePath) {
        StringBuilder contentBuilder = new StringBuilder();

        try (Stream<String> stream = Files.lines(filePath, StandardCharsets.UTF_8)) {
            stream.forEach(s -> contentBuilder.append(s).append("\n"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return contentBuilder.toString();
    }

    /**
     * Compares with the current date in the default time zone.
     */
    private boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    /**
     * Same day means same era, year and day of year; the time of day is ignored.
     */
    private boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
                .get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public boolean isRunningBackup() {
        return runningBackup;
    }

    @Override
    public String stoppedRunningBackup() {
        // Stopping only clears the flag and persists the current status and cursor. makeBackup
        // notices the flag after the current file and skips its success branch, so these saved
        // values remain.
        status = EStatusBackup.STOPPED_BY_USER.getValue();
        runningBackup = false;

        config.saveConfig("statusImport", status);
        config.saveConfig("lastDayRunImport", dayRunningBackupL);
        config.saveConfig("lastDayImport", dayRunningBackup);

        // Returns the same text as statusBackup, now with running false.
        return statusBackup();
    }

    /**
     * roda o backup automaticamente
     * cron expression: [seconds] [minutes] [hours] [day-of-month] [month] [day-of-week]
     * executa todo dia as 00:00h
     */
    @Scheduled(cron = "0 0 0 * * ?")
    public void runBackup() {
        LOGGER.info("RUN SCHEDULE BACKUP" + new Timestamp(System.currentTimeMillis()));
        System.out.println("RUN SCHEDULE BACKUP " + new Timestamp(System.currentTimeMillis()));

        // Runs at midnight. Only when runBackupAllDayImport is set and no run is under way does it
        // resume from the persisted cursor, with runAllDate false, up to 00:00 of today.
        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDayImport");
        if (backupAllDay) {
            //inicia o backup do ponto em que parou a ultima vez
            if (!isRunningBackup()) {
                dayRunningBackupL = config.readConfigLong("lastDayRunImport");
                makeBackup(dayRunningBackupL, false);
            }
        }
    }

    @Override
    public String statusBackup() {
        // Builds an object text by hand with running, status, startIn (only during a run),
        // dayFormatted, day and runBackupAllDay, separated by a comma and two spaces.
        String statusBackup = "";
        statusBackup += "\"running\": " + runningBackup + ",  ";
        statusBackup += "\"status\": " + status + ",  ";
        if (runningBackup) {
            statusBackup += "\"startIn\": \"" + startDateBackup + "\",  ";
        }
        statusBackup += "\"dayFormatted\": \"" + dayRunningBackup + "\",  ";
        statusBackup += "\"day\": " + dayRunningBackupL + ",  ";

        Boolean backupAllDay = config.readConfigBoolean("runBackupAllDayImport");
        statusBackup += "\"runBackupAllDay\": " + backupAllDay + "";

        return "{ " + statusBackup + " }";
    }

    /**
     * Turns the nightly resume in runBackup on or off.
     */
    @Override
    public void setRunBackupAllDay(boolean val) {
        config.saveConfig("runBackupAllDayImport", val);
    }

    @Override
    public void setInitialDate(Long initialDate) {
        // A null start is ignored, and an equal start leaves config untouched, so the changed flag
        // is raised only by a real change.
        if (initialDate != null) {
            Long initialDateConfig = config.readConfigLong("startBackupImport");

            if (!initialDate.equals(initialDateConfig)) {
                config.saveConfig("startBackupImport", initialDate);
                config.saveConfig("startBackupChangedImport", true);
            }
        }
    }

    /**
     * Returns the stored start in milliseconds, wrapped as { "initialDate": n }.
     */
    @Override
    public String initialBackup() {
        return "{ \"initialDate\": " + config.readConfigLong("startBackupImport") + " }";
    }
}
