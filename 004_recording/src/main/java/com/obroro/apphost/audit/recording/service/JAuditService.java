/*
 * Sorts the call recordings found in the recording spool folder by outcome and stores the answered
 * ones. start() checks the folders and reads every JSON descriptor. Calls whose disposition is not
 * ANSWER have their files moved to no-answer. Each answered call has its files moved to tracked
 * and is turned into a JCdr with a dated storage folder; it is then either saved through
 * JMongoService or, when its base name is already in GridFS, its mp3 and json are restored into
 * that folder. Any failure moves the call's files from tracked to error. The Mongo connection is
 * opened once before the loop and closed after it.
 */
package com.obroro.apphost.audit.recording.service;

import com.obroro.apphost.audit.recording.entity.JCdr;
import com.obroro.apphost.audit.recording.entity.JFile;
import com.obroro.apphost.audit.recording.utils.IConstants;
import com.obroro.apphost.audit.recording.utils.JCalendarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class JAuditService {

    private static final Logger LOGGER = Logger.getLogger(JAuditService.class.getName());
    /**
     * All working folders share one parent. The tracked folder is also spelled out as a literal in
     * start, moveToFolder and JMongoService.save, so changing TRACKED_PATH means changing those
     * literals too.
     */
    private static final Path RECORDING_PATH = Paths.get("/var/spool/asterisk/recording");
    private static final Path TRACKED_PATH = Paths.get("/var/spool/asterisk/tracked");
    private static final Path NO_ANSWER_PATH = Paths.get("/var/spool/asterisk/no-answer");
    private static final Path ERROR_PATH = Paths.get("/var/spool/asterisk/error");
    /*
     * esta pasta é apenas criada; nenhum arquivo é movido para ela.
     */
    private static final Path UNTRACKED_PATH = Paths.get("/var/spool/asterisk/untracked");

    private static final String DATABASE = "recording";

    /**
     * Turns a call's start date into nested year/month/day folders under storage-rec, so each
     * day's recordings get their own folder.
     */
    private SimpleDateFormat formatPath;

    private final JRecordingFileService fileService = new JRecordingFileService();
    /**
     * The shared singleton whose bucket is set only by connectToDatabase, so every lookup or save
     * must come after that call.
     */
    private final JMongoService mongoService = JMongoService.getInstance();

    public JAuditService() {
        formatPath = new SimpleDateFormat("yyyy/MM/dd");
    }

    public void start() {
        LOGGER.log(Level.INFO, "Iniciando auditoria de arquivos de gravação");

        // checkFolders fails only when the recording folder is missing; the other folders are
        // created on demand.
        if (!checkFolders()) {
            LOGGER.log(Level.INFO, "Auditoria finalizada");
            return;
        }

        LOGGER.log(Level.INFO, "Buscando arquivos de gravação");
        // Only json files are listed. Each one stands for a recording whose gsm and mp3 siblings
        // share its base name.
        List<File> fileList = fileService.findAll(RECORDING_PATH, new ArrayList(Arrays.asList(new String[]{"json"})));

        if (fileList == null || fileList.size() <= 0) {
            LOGGER.log(Level.INFO, "Nenhum arquivos de gravação encontrado");
            LOGGER.log(Level.INFO, "Auditoria finalizada");
            return;
        }

        LOGGER.log(Level.INFO, "Convertendo arquivos JSON para Objeto");
        List<JFile> fsFilesAux = fileService.convertToJFileList(fileList);

        LOGGER.log(Level.INFO, "Filtrando chamadas atendidas");
        // Matching is exact and case-sensitive, so a null or differently cased disposition counts
        // as unanswered and is handled by the next step.
        List<JFile> fsFiles
                = fsFilesAux.stream()
                        .filter(item -> ("ANSWER".equals(item.getMetadata().getDisposition())))
                        .collect(Collectors.toList());

        LOGGER.log(Level.INFO, "Movendo chamadas não atendidas");
        fsFilesAux.stream().filter(item -> !("ANSWER".equals(item.getMetadata().getDisposition())))
                .forEach(file -> {
                    String filename = FilenameUtils.removeExtension(file.getFile().getName());
                    // The flag is false because unanswered files are still in the recording folder
                    // and are moved from there directly.
                    moveToFolder(getRelatedFiles(RECORDING_PATH, filename), NO_ANSWER_PATH, false);
                });

        LOGGER.log(Level.INFO, "Conectando ao Mongo na base {0}", DATABASE);
        mongoService.connectToDatabase(DATABASE);

        fsFiles.forEach((fsFile) -> {
            String filename = fsFile.getFile().getName();
            String filenameWithNoExtension = FilenameUtils.removeExtension(filename);
            // These paths point into the recording folder and stay that way after the move below.
            // The error branches therefore pass true, so moveToFolder looks the files up in
            // tracked by name.
            List<File> files = getRelatedFiles(RECORDING_PATH, filenameWithNoExtension);

            try {
                LOGGER.log(Level.INFO, "Movendo arquivo {0} para pasta temporária", filename);
                moveToFolder(files, TRACKED_PATH, false);
                // Points the record at its copy in tracked. The later steps and save() derive the
                // gsm, mp3 and json paths from this file's path.
                fsFile.setFile(new File(TRACKED_PATH + File.separator + filename));

                LOGGER.log(Level.INFO, "Convertendo arquivo {0} para metadata do Mongo", filename);
                // Cleared before conversion, so bindDtoToJCdr receives the metadata without a
                // linked id.
                fsFile.getMetadata().setLinkedId(null);
                JCdr cdr = fileService.bindDtoToJCdr(fsFile.getMetadata());

                String dateRecordPath = formatPath.format(JCalendarUtil.getDate(cdr.getDateStart()));
                String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                // mkdirs creates every missing level of year/month/day and does nothing if the
                // folder already exists.
                new File( recordPathStr ).mkdirs();

                LOGGER.log(Level.INFO, "Verificando se arquivo {0} existe no Mongo", filename);
                // Looks up the base name without extension, which matches how save() names the
                // GridFS entry (json name minus ".json"). A count of zero means the call has not
                // been stored yet.
                if (StreamSupport.stream(mongoService.findByFilename(filenameWithNoExtension).spliterator(), false).count() == 0) {
                    LOGGER.log(Level.INFO, "Salvando arquivo {0} no Mongo", filename);
                    // save returns null when it hit an I/O error or was interrupted. The true flag
                    // takes the files from tracked, where they now are, into error.
                    if ( mongoService.save(fsFile.getFile(), cdr, recordPathStr ) == null ) {
                        moveToFolder(files, ERROR_PATH, true);
                    }
                } else {
                    LOGGER.log(Level.INFO, "Arquivo {0} já existe no Mongo", filename);

                    File fileMp3 = fsFile.getFile();
                    // When the mp3 is missing from tracked, it is rebuilt from the gsm with the
                    // same size rule that save() uses.
                    if (!fileMp3.exists()) {
                        File fileGsm = new File(fileMp3.getPath().replace(".mp3", ".gsm"));
                        FileInputStream recordingInputStream;
                        // A gsm at or above MAX_GSM_FILE bytes is converted only up to that size,
                        // and the full gsm is kept in large-rec. File.length() gives 0 for a
                        // missing gsm, which sends it to the plain conversion.
                        if (fileGsm.length() >= IConstants.MAX_GSM_FILE) {
                            recordingInputStream = mongoService.cutAndConvertGsmToFile(fileGsm, fileMp3);
                            File largePath = new File( "/var/spool/asterisk/large-rec/" );
                            largePath.mkdirs();
                            FileUtils.copyFile(fileGsm, new File("/var/spool/asterisk/large-rec/" + fileGsm.getName()));
                        } else {
                            recordingInputStream = mongoService.convertGsmToFile(fileGsm, fileMp3);
                        }
                        // ffmpeg has already written the mp3 at the tracked path. This copies the
                        // returned stream into the storage folder and closes the stream.
                        mongoService.createFileMp3(recordPathStr, fileMp3.getName(), recordingInputStream);
                    }

                    // com file mp3 em tracked, restaurar em storage-rec
                    FileUtils.copyFile(fileMp3, new File( recordPathStr + File.separator + fileMp3.getName() ) );
                    // restaura também o json de tracked em storage-rec
                    File fileJson = new File( "/var/spool/asterisk/tracked" + File.separator + fileMp3.getName().replace(".mp3", ".json"));
                    // copyFile throws if the json is not in tracked, which sends the call to the
                    // catch below.
                    FileUtils.copyFile(fileJson, new File(recordPathStr + File.separator + fileJson.getName()));
                }
            } catch (Exception ex) {
                // Also reached when the failure happened before files reached tracked. In that
                // case moveOverwritingFile finds no source, logs it and moves nothing.
                moveToFolder(files, ERROR_PATH, true);
                LOGGER.log(Level.SEVERE, ex.getMessage(), ex);
            }
        });

        LOGGER.log(Level.INFO, "Desconectando do Mongo");
        // Closes the MongoClient itself, and getInstance keeps returning this same instance
        // afterwards.
        mongoService.disconnectToDatabase();

        LOGGER.log(Level.INFO, "Auditoria finalizada");
    }

    
    /**
     * Each destination is destinationPath plus the file's own name. When fileInTrackedDir is true,
     * the source is the same-named file in tracked rather than the listed path.
     * moveOverwritingFile logs its own I/O failures, so the loop continues past them.
     */
    private void moveToFolder(List<File> files, Path destinationPath, Boolean fileInTrackedDir) {
        try {
            for (File file : files) {
                File destinationFile = new File(destinationPath + File.separator + file.getName());
                if (fileInTrackedDir) {
                    File trackFile = new File("/var/spool/asterisk/tracked" + File.separator + file.getName());
                    moveOverwritingFile(trackFile, destinationFile);
                } else {
                    moveOverwritingFile(file, destinationFile);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
    }
    

    /**
     * Moves by copying into destfile's parent folder (keeping the file date), then deleting the
     * source only if the copy exists and its content equals the source, ignoring line-end
     * differences. Only the parent of destfile is used, so the result always keeps origfile's
     * name. Returns true only after that delete.
     */
    public boolean moveOverwritingFile(File origfile, File destfile) {
        boolean fileMoved = false;
        try {
            FileUtils.copyFileToDirectory(origfile, new File(destfile.getParent()), true);
            File newfile = new File(destfile.getParent() + File.separator + origfile.getName());
            // This check keeps the source from being deleted when the copy is incomplete or
            // missing.
            if ((newfile.exists()) && (FileUtils.contentEqualsIgnoreEOL(origfile, newfile, "UTF-8"))) {
                origfile.delete();
                fileMoved = true;
            } else {
                LOGGER.log(Level.SEVERE, "Não foi possível mover o arquivo " + origfile.getName());
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        }
        return fileMoved;
    }

    /**
     * mkdir creates just the last folder level and its result is ignored. It works here because
     * every folder shares the recording folder's parent, which was just checked.
     */
    private boolean checkFolders() {
        LOGGER.log(Level.INFO, "Verificando pasta {0}", RECORDING_PATH);
        if (!RECORDING_PATH.toFile().exists() || !Files.isDirectory(RECORDING_PATH)) {
            LOGGER.log(Level.INFO, "Pasta de gravações não existe, nada a fazer");
            return false;
        }

        LOGGER.log(Level.INFO, "Verificando pasta {0}", TRACKED_PATH);
        TRACKED_PATH.toFile().mkdir();

        LOGGER.log(Level.INFO, "Verificando pasta {0}", UNTRACKED_PATH);
        UNTRACKED_PATH.toFile().mkdir();

        LOGGER.log(Level.INFO, "Verificando pasta {0}", NO_ANSWER_PATH);
        NO_ANSWER_PATH.toFile().mkdir();

        LOGGER.log(Level.INFO, "Verificando pasta {0}", ERROR_PATH);
        ERROR_PATH.toFile().mkdir();

        return true;
    }

    /**
     * Returns only the gsm, mp3 and json files that exist, in that order. With none present, the
     * list is empty and a move does nothing.
     */
    private List<File> getRelatedFiles(Path path, String filename) {
        List<File> files = new ArrayList<>();

        File gsm = new File(path + "/" + filename + ".gsm");
        File mp3 = new File(path + "/" + filename + ".mp3");
        File json = new File(path + "/" + filename + ".json");

        if (gsm.exists()) {
            files.add(gsm);
        }

        if (mp3.exists()) {
            files.add(mp3);
        }

        if (json.exists()) {
            files.add(json);
        }

        return files;
    }

}
