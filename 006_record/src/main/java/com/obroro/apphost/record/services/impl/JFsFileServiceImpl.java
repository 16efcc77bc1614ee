/*
 * Stores call recordings in MongoDB GridFS and mirrors them as MP3 and JSON files in a per-day
 * directory tree, and also looks them up, filters, pages and deletes them. Saving first calls
 * findByFilenameOrMetadataCdrsLinkedid to choose between refreshing an existing entry's metadata
 * and ingesting a new recording, converting a GSM file with ffmpeg when no MP3 exists. Listing
 * builds one AND query in createCriteria from the caller's filter map, a global exclusion list and
 * role-based visibility rules. Deletion removes the GridFS file document and its chunks directly,
 * then the mirrored files on disk. deleteByOlder clears the oldest whole day and uses a flag to
 * skip overlapping runs.
 */
package com.obroro.apphost.record.services.impl;

import com.google.gson.Gson;
import com.obroro.apphost.record.criteria.AFsFilesCriteria;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.repository.IFsFileRepository;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.INoRecExtenService;
import com.obroro.apphost.record.utils.IConstants;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JMongoStream;
import com.obroro.apphostauthclient.ERole;
import com.obroro.apphostauthclient.JUser;
import com.obroro.apphostlibmail.service.JEmailService;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import javax.mail.MessagingException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.io.FileUtils;
import org.bson.types.ObjectId;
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
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.data.repository.support.PageableExecutionUtils;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@SuppressWarnings("deprecation")
public class JFsFileServiceImpl implements IFsFileService {

    private final Logger LOGGER = LoggerFactory.getLogger(JFsFileServiceImpl.class);

    @Autowired
    private GridFsTemplate gridFsTemplate;
    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private GridFSBucket gridFSBucket;
    @Autowired
    private INoRecExtenService invisibleRecordings;
    @Autowired
    private IFsFileRepository fsFileRepository;
    /**
     * Turns a call start date into the relative day path, for example the 5th of March of a year Y
     * becomes "Y/03/05". Every use clones it first because SimpleDateFormat keeps mutable state
     * and this singleton service may be called from several threads.
     */
    private SimpleDateFormat formatPath;
    private Gson gson;
    /**
     * Set at the start of deleteByOlder and cleared in its finally block, so a call made while a
     * purge is running returns at once without doing anything.
     */
    private boolean deletingOldRecordings;

    public JFsFileServiceImpl() {
        this.deletingOldRecordings = false;
        this.formatPath = new SimpleDateFormat("yyyy/MM/dd");
        this.gson = new Gson();
    }

    @Override
    public GridFsResource findResourceByFilenameOrMetadataCdrsLinkedid(String filename, String linkedid) {

        GridFsResource resource = null;
        GridFSFile file = gridFsTemplate.findOne(new Query(new Criteria().orOperator(Criteria.where("filename").is(filename),
                Criteria.where("metadata.cdrs.linkedid").is(linkedid))));

        if (file != null) {
            GridFSDownloadStream downloadStream = gridFSBucket.openDownloadStream(file.getObjectId());
            resource = new GridFsResource(file, downloadStream);
        }

        return resource;
    }

    /**
     * Opens the file by its filename and returns at most one chunk's worth of bytes, starting
     * bytesToSkip bytes in, so callers can stream a recording in chunk-sized ranges. Example:
     * chunk size 261120 and file length 300000 with bytesToSkip 261120 reads 38880 bytes, hits end
     * of stream and trims the buffer to that length. Skipping past the end yields an empty array.
     */
    @Override
    public JMongoStream getStreamMongo(String protocol, long bytesToSkip) {
        GridFSDownloadStream downloadStream = gridFSBucket.openDownloadStream(protocol);
        // The buffer is sized to the chunk size, and the loop bound below keeps pos inside it.
        // When a full chunk is read the loop stops on that bound and no trimming happens.
        byte[] resourceInByteArray = new byte[downloadStream.getGridFSFile().getChunkSize()];
        downloadStream.skip(bytesToSkip);
        int byteReaded;
        int pos = 0;
        do {
            byteReaded = downloadStream.read();
            if (byteReaded != -1) {
                resourceInByteArray[pos] = (byte) byteReaded;
                pos++;
            } else {
                // Runs only when read returns -1, so the array keeps just the bytes actually read.
                resourceInByteArray = Arrays.copyOfRange(resourceInByteArray, 0, pos);
            }
        } while (byteReaded != -1 && pos < downloadStream.getGridFSFile().getChunkSize());
        downloadStream.close();
        return new JMongoStream(downloadStream.getGridFSFile(), resourceInByteArray);
    }

    /**
     * The repository's single-result query throws IncorrectResultSizeDataAccessException when more
     * than one document matches. In that case the method keeps the first document of the full list
     * and deletes the rest, so later lookups find one match. Example: three matches delete list
     * items 1 and 2 and return item 0. Which copy survives depends on the order the repository
     * returns.
     */
    @Override
    public Optional<JFsFile> findByFilenameOrMetadataCdrsLinkedid(String filename, String linkedid) {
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
     * Passes straight to the repository; the bounds are inclusive or exclusive as the derived
     * query defines them.
     */
    @Override
    public List<JFsFile> findByMetadataCdrsLinkedidIsNullAndUploadDateBetween(Date begin, Date end) {
        return fsFileRepository.findByMetadataCdrsLinkedidIsNullAndUploadDateBetween(begin, end);
    }

    /**
     * Passes straight to the repository with no extra filtering.
     */
    @Override
    public List<JFsFile> findAllByUploadDateBetween(Date begin, Date end) {
        return fsFileRepository.findAllByUploadDateBetween(begin, end);
    }

    /**
     * dir must name a Sort.Direction exactly ("ASC" or "DESC"); Sort.Direction.valueOf throws
     * IllegalArgumentException for other text. With isOrderById true the sort is by _id only;
     * otherwise it is by filename and then by call date, both in the same direction. page is
     * zero-based, as PageRequest.of expects.
     */
    @Override
    public Page<JFsFile> findAllByCriteria(Map<Integer, Object> criteria, Authentication authentication, String dir, Integer page, Integer pageSize, Boolean isOrderById) {

        Sort sort;

        if (isOrderById != null && isOrderById) {
            Sort.Order sortByIdIndex = Sort.Order.desc("_id");

            if (!Sort.Direction.valueOf(dir).equals(Sort.Direction.DESC)) {
                sortByIdIndex = Sort.Order.asc("_id");
            }

            sort = Sort.by(sortByIdIndex);
        } else {

            Sort.Order sortByFilenameIndex = Sort.Order.desc("filename");
            Sort.Order sortByDateIndex = Sort.Order.desc("metadata.cdrs.calldate");

            if (!Sort.Direction.valueOf(dir).equals(Sort.Direction.DESC)) {
                sortByFilenameIndex = Sort.Order.asc("filename");
                sortByDateIndex = Sort.Order.asc("metadata.cdrs.calldate");
            }

            sort = Sort.by(sortByFilenameIndex, sortByDateIndex);

        }

        Pageable pageable = PageRequest.of(page, pageSize, sort);
        Query query = createCriteria(criteria, authentication).with(pageable);
        List<JFsFile> list = mongoTemplate.find(query, JFsFile.class);

        // PageableExecutionUtils calls the count supplier only when the page contents alone cannot
        // give the total, which saves a second query on short first pages.
        return PageableExecutionUtils.getPage(
                list,
                pageable,
                () -> mongoTemplate.count(query, JFsFile.class));
    }

    /**
     * Builds one AND clause for each filter that is present and non-empty, then always adds the
     * exclusion list and, when an authentication is given, the visibility rules. Map values are
     * cast to fixed types, so a value of the wrong type throws ClassCastException. Calldate bounds
     * are compared as epoch milliseconds, and both bounds are inclusive.
     */
    private Query createCriteria(Map<Integer, Object> criteria, Authentication authentication) {

        List<Criteria> andOperator = new ArrayList<>();

        if (criteria != null && !criteria.isEmpty()) {

            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_CALLDATE_GT)) {
                Date date = (Date) criteria.get(AFsFilesCriteria.METADATA_CDRS_CALLDATE_GT);
                if (date != null) {
                    andOperator.add(Criteria.where("metadata.cdrs.calldate").gte(date.getTime()));
                }
            }
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_CALLDATE_LT)) {
                Date date = (Date) criteria.get(AFsFilesCriteria.METADATA_CDRS_CALLDATE_LT);
                if (date != null) {
                    andOperator.add(Criteria.where("metadata.cdrs.calldate").lte(date.getTime()));
                }
            }

            // Exact match against either side of the call: the value must equal src or dst.
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_RAMAL_EQ)) {
                String ramal = (String) criteria.get(AFsFilesCriteria.METADATA_CDRS_RAMAL_EQ);
                if (ramal != null && !ramal.isEmpty()) {
                    andOperator.add(new Criteria().orOperator(Criteria.where("metadata.cdrs.src").is(ramal),
                            Criteria.where("metadata.cdrs.dst").is(ramal)));
                }
            }
            // Case-insensitive substring match on src or dst. For example, "1.2" matches only the
            // literal text "1.2" and not "102".
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_PARTICIPANT_EQ)) {
                String participant = (String) criteria.get(AFsFilesCriteria.METADATA_CDRS_PARTICIPANT_EQ);
                if (participant != null && !participant.isEmpty()) {
                    // match the participant text literally, not as a pattern
                    String quotedParticipant = Pattern.quote(participant);
                    andOperator.add(new Criteria().orOperator(Criteria.where("metadata.cdrs.src").regex(".*" + quotedParticipant + ".*", "i"),
                            Criteria.where("metadata.cdrs.dst").regex(".*" + quotedParticipant + ".*", "i")));
                }
            }
            // Matches the linked id field or the filename, the same pair used by
            // findByFilenameOrMetadataCdrsLinkedid.
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_LINKEDID_EQ)) {
                String linkedid = (String) criteria.get(AFsFilesCriteria.METADATA_CDRS_LINKEDID_EQ);
                if (linkedid != null && !linkedid.isEmpty()) {
                    andOperator.add(new Criteria().orOperator(Criteria.where("metadata.cdrs.linkedid").is(linkedid),
                            Criteria.where("filename").is(linkedid)));
                }
            }
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_TYPES_IN)) {
                String[] typesToFiter = (String[]) criteria.get(AFsFilesCriteria.METADATA_CDRS_TYPES_IN);
                if (typesToFiter != null && typesToFiter.length > 0) {
                    // The array is cast to Object[] so the varargs "in" receives its elements as
                    // separate values rather than one array value.
                    andOperator.add(Criteria.where("metadata.cdrs.type").in((Object[]) typesToFiter));
                }
            }
            // 1 keeps only recordings that have a linkedid and 2 keeps only those without one; any
            // other number adds no clause. The value must be non-null when the key is present,
            // because the switch unboxes it.
            if (criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_TRACKED_EQ)) {
                Integer tracked = (Integer) criteria.get(AFsFilesCriteria.METADATA_CDRS_TRACKED_EQ);
                switch (tracked) {
                    case 1: {
                        andOperator.add(Criteria.where("metadata.cdrs.linkedid").exists(true));
                        break;
                    }
                    case 2: {
                        andOperator.add(Criteria.where("metadata.cdrs.linkedid").exists(false));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }

        }

            /*filter for no rec*/
            invisibleRecordings.findAll().forEach(recording -> {
                // Every entry of the no-record list adds two "not equal" clauses on every query,
                // even when criteria is null. Against an array field, "ne" excludes a document
                // when any cdrs element holds the extension. Entries not marked as participant
                // compare only the first cdrs element, index 0.
                if (recording.getParticipant() != null && recording.getParticipant().equals(true)) {
                    andOperator.add(Criteria.where("metadata.cdrs.src").ne(recording.getExtension()));
                    andOperator.add(Criteria.where("metadata.cdrs.dst").ne(recording.getExtension()));
                } else {
                    andOperator.add(Criteria.where("metadata.cdrs.0.src").ne(recording.getExtension()));
                    andOperator.add(Criteria.where("metadata.cdrs.0.dst").ne(recording.getExtension()));
                }
            });

            // The principal is cast to JUser, so another principal type throws ClassCastException.
            // Admins are unrestricted apart from an optional tag filter. Other users see calls
            // where their extension is src or dst. Advanced users also see recordings tagged with
            // the requested tags, or with their own tags when none are requested. Example: an
            // advanced user with extension 200, tags [sales] and no tag filter matches tag sales
            // OR src 200 OR dst 200.
            if (authentication != null) {
                JUser user = (JUser) authentication.getPrincipal();
                if (user != null) {
                    List<Criteria> orOperator = new ArrayList<>();
                    if (user.getUserRole().contains(ERole.ROLE_ADMIN)) {
                        if (criteria != null && criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_TAGS_IN)) {
                            String[] tags = (String[]) criteria.get(AFsFilesCriteria.METADATA_CDRS_TAGS_IN);
                            if (tags != null && tags.length > 0) {
                                orOperator.add(Criteria.where("metadata.cdrs.userTagList.name").in((Object[]) tags));
                            }
                        }
                    } else {
                        if (user.getUserRole().contains(ERole.ROLE_ADVANCED)) {
                            if (criteria != null && criteria.containsKey(AFsFilesCriteria.METADATA_CDRS_TAGS_IN)) {
                                String[] tags = (String[]) criteria.get(AFsFilesCriteria.METADATA_CDRS_TAGS_IN);
                                if (tags != null && tags.length > 0) {
                                    orOperator.add(Criteria.where("metadata.cdrs.userTagList.name").in((Object[]) tags));
                                } else if (user.getTagAsList() != null && user.getTagAsList().length > 0) {
                                    orOperator.add(Criteria.where("metadata.cdrs.userTagList.name").in((Object[]) user.getTagAsList()));
                                }
                            } else if (user.getTagAsList() != null && user.getTagAsList().length > 0) {
                                orOperator.add(Criteria.where("metadata.cdrs.userTagList.name").in((Object[]) user.getTagAsList()));
                            }
                        }
                        orOperator.add(Criteria.where("metadata.cdrs.src").is(user.getExtension()));
                        orOperator.add(Criteria.where("metadata.cdrs.dst").is(user.getExtension()));
                    }

                    // An admin with no tag filter leaves this list empty, and then no OR clause is
                    // added, because an empty $or is not a valid query.
                    if (orOperator.size() > 0) {
                        Criteria[] orOperatorArray = new Criteria[orOperator.size()];
                        orOperatorArray = orOperator.toArray(orOperatorArray);
                        andOperator.add(new Criteria().orOperator(orOperatorArray));
                    }
                }
            }
        // With no clauses at all, the query is unfiltered and matches every document.
        if (!andOperator.isEmpty()) {
            Criteria[] andOperatorsCriteriaArray = new Criteria[andOperator.size()];
            andOperatorsCriteriaArray = andOperator.toArray(andOperatorsCriteriaArray);
            return new Query(new Criteria().andOperator(andOperatorsCriteriaArray));
        } else {
            return new Query();
        }
    }

    /**
     * The MP3 name without ".mp3" serves as both the filename and the linkedid key. An existing
     * entry keeps its stored duration and cut flag, takes the new metadata, and has its JSON
     * mirror rewritten; the audio is not touched. A new entry gets its audio copied or converted
     * into the day directory. Its JSON sidecar from the recording directory is then copied and
     * stored in GridFS with cdrTracked as metadata. The returned id is the document or GridFS file
     * id.
     */
    @Override
    public ObjectId save(File fileMp3, JMetadata cdrTracked) throws IOException {

        Optional<JFsFile> optionalFsFile = findByFilenameOrMetadataCdrsLinkedid(fileMp3.getName().replace(".mp3", ""),
                fileMp3.getName().replace(".mp3", ""));
        // The day directory comes from the first cdrs element's start date, so cdrs must be
        // non-empty or get(0) throws.
        String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(cdrTracked.getCdrs().get(0).getDateStart()));
        String recordFilePathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;

        // mkdirs returns false when the directory already exists, and that result is ignored.
        new File(recordFilePathStr).mkdirs();

        if (optionalFsFile.isPresent()) {

            JFsFile fsFile = optionalFsFile.get();

            cdrTracked.setDuration(fsFile.getMetadata().getDuration());
            cdrTracked.setCut(fsFile.getMetadata().isCut());

            fsFile.setMetadata(cdrTracked);

            String jsonFilePathStr = recordFilePathStr + File.separator + fsFile.getFilename() + ".json";
            String jsonData = gson.toJson(fsFile);

            createFileJson(jsonData, jsonFilePathStr);

            return fsFileRepository.save(fsFile).getId();

        } else {
            if (fileMp3.exists()) {
                FileUtils.copyFile(fileMp3, new File(recordFilePathStr + File.separator + fileMp3.getName()));
            } else {
                File fileGsm = new File(fileMp3.getPath().replace(".mp3", ".gsm"));
                FileInputStream recordingInputStream;
                // A GSM file at or above MAX_GSM_FILE bytes is truncated before conversion and
                // marked as cut. The full original is kept in the large-rec directory so it can be
                // deleted along with the entry later.
                if (fileGsm.length() >= IConstants.MAX_GSM_FILE) {
                    recordingInputStream = cutAndConvertGsmToFile(fileGsm, fileMp3);
                    cdrTracked.setCut(true);

                    new File("/var/spool/asterisk/large-rec/").mkdirs();
                    FileUtils.copyFile(fileGsm, new File("/var/spool/asterisk/large-rec/" + fileGsm.getName()));

                } else {
                    cdrTracked.setCut(false);
                    recordingInputStream = convertGsmToFile(fileGsm, fileMp3);
                }
                createFileMp3(recordFilePathStr, fileMp3.getName(), recordingInputStream);

            }
            // The JSON sidecar must exist in the recording directory; FileUtils.copyFile throws
            // when the source is missing, and then nothing is stored in GridFS.
            File fileJson = new File("/var/spool/asterisk/recording/" + fileMp3.getName().replace(".mp3", ".json"));
            FileUtils.copyFile(fileJson, new File(recordFilePathStr + File.separator + fileJson.getName()));
            try (InputStream jsonInputStream = new FileInputStream(fileJson.getAbsolutePath())) {

                // Reads the MP3 at fileMp3's own path, which is also where ffmpeg writes its
                // output. Duration is in whole seconds, or -1 when it cannot be read.
                cdrTracked.setDuration(getDurationMp3File(new FileInputStream(fileMp3.getAbsolutePath())));

                // GridFS stores the JSON sidecar's content under the bare protocol name with
                // content type "json", so the audio exists only on disk.
                return gridFsTemplate.store(jsonInputStream, fileJson.getName().replace(".json", ""), "json", cdrTracked);
            }
        }

    }

    /**
     * Tries up to five times, two seconds apart: the counter starts at 1 and is incremented before
     * each try, so tries run while it goes 2 through 6. After five failures it returns without
     * throwing, leaving the JSON mirror unwritten. The text is encoded with the platform default
     * charset.
     */
    private void createFileJson(String jsonData, String jsonFile) {
        int atempts = 1;
        while (atempts <= 5) {
            atempts++;
            try {
                Files.write(Paths.get(jsonFile), jsonData.getBytes());
                break;
            } catch (IOException e) {
                LOGGER.error("Exception na criação do JSON " + e.getMessage());
                try {
                    Thread.sleep(1000 * 2);
                } catch (InterruptedException ex) {
                    continue;
                }
            }
        }
    }

    /**
     * Copies the stream to the target file in 4096-byte blocks and always closes the input stream,
     * even on failure. Write errors are logged and rethrown to the caller.
     */
    private void createFileMp3(String recordPath, String recordFilename, InputStream recordInputStream) throws IOException {
        try (
                OutputStream outstream = new FileOutputStream(new File(recordPath + File.separator + recordFilename))) {
            byte[] buffer = new byte[4096];
            int len;
            while ((len = recordInputStream.read(buffer)) > 0) {
                outstream.write(buffer, 0, len);
                outstream.flush();
            }
        } catch (IOException e) {
            LOGGER.error("Exception na criação do MP3 " + e.getMessage());
            throw e;
        } finally {
            try {
                recordInputStream.close();
            } catch (IOException ex) {
                // Ignored.
            }
        }
    }

    /**
     * ffmpeg overwrites the MP3 path (-y), drops any video (-vn), and resamples to 44100 Hz at 128
     * kbit/s. The returned stream opens whatever file is at the MP3 path once the process ends; if
     * none exists, FileInputStream throws FileNotFoundException. An interrupted wait becomes an
     * IOException.
     */
    private FileInputStream convertGsmToFile(File gsm, File mp3) throws IOException {
        if (gsm.exists()) {
            // create the conversion.
            try {
                Process process = Runtime.getRuntime().exec("ffmpeg -y -i " + gsm.getAbsolutePath() + " -vn -ar 44100 -b:a 128k " + mp3.getAbsolutePath());
                process.waitFor();
                return new FileInputStream(mp3);
            } catch (InterruptedException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                throw new IOException("Conversion failed");
            }
        } else {
            LOGGER.error("Arquivo '" + gsm + "' não encontrado, nada será salvo no Mongo.");
            throw new IOException("File " + gsm + " not found.");
        }
    }

    /**
     * The first ffmpeg run copies the audio unchanged (-acodec copy) but stops at MAX_GSM_FILE
     * bytes (-fs), writing "/tmp/cut" plus the GSM name. The second run converts that shortened
     * copy to MP3 with the same settings as convertGsmToFile, and the temporary file is then
     * deleted.
     */
    private FileInputStream cutAndConvertGsmToFile(File gsm, File mp3) throws IOException {
        if (gsm.exists()) {
            // create the conversion.
            try {
                Process process = Runtime.getRuntime().exec("ffmpeg -y -i " + gsm.getAbsolutePath() + " -acodec" + " copy -fs " + IConstants.MAX_GSM_FILE + " -vn /tmp/cut" + gsm.getName());
                process.waitFor();
                process = Runtime.getRuntime().exec("ffmpeg -y -i /tmp/cut" + gsm.getName() + " -vn -ar 44100 -b:a 128k " + mp3.getAbsolutePath());
                process.waitFor();
                new File("/tmp/cut" + gsm.getName()).delete();
                return new FileInputStream(mp3);
            } catch (InterruptedException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                throw new IOException("Conversion failed");
            }
        } else {
            LOGGER.error("Arquivo '" + gsm + "' não encontrado, nada será salvo no Mongo.");
            throw new IOException("File " + gsm + " not found.");
        }
    }

    /**
     * Estimates length from the first frame header and the file size: total_ms scales one frame's
     * duration by the number of frames that fit in the file. Integer division by 1000 truncates,
     * so 125400 ms gives 125 seconds. An empty stream gives a null header and a
     * NullPointerException, which the outer catch turns into -1, as it does any other failure.
     */
    private Long getDurationMp3File(FileInputStream recordingInputStream) {
        try {
            Header header = null;
            Bitstream bitstream = new Bitstream(recordingInputStream);
            try {
                header = bitstream.readFrame();
            } catch (BitstreamException ex) {
                return -1L;
            }

            Long streamSize = 0L;
            try {
                streamSize = recordingInputStream.getChannel().size();
            } catch (IOException ex) {
                return -1L;
            }

            Float floatTotalms = header.total_ms((int) streamSize.longValue()) / 1000;
            bitstream.close();
            recordingInputStream.close();
            return floatTotalms.longValue();
        } catch (Exception e) {
            return -1L;
        }

    }

    /**
     * The metadata is read before the GridFS entry is removed, because the day directory and the
     * cut flag come from it. The GridFS lookup here matches by filename only, while the metadata
     * lookup also accepts a linked id. Missing files on disk are skipped silently.
     */
    @Override
    public void deleteByFilename(String protocol) {
        Optional<JFsFile> fsFile = findByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
        GridFSFile file = gridFsTemplate.findOne(new Query(Criteria.where("filename").is(protocol)));
        if (file != null) {
            mongoTemplate.remove(new Query(Criteria.where("_id").is(file.getId())), JFsFile.class);
            mongoTemplate.remove(new Query(Criteria.where("files_id").is(file.getId())), "fs.chunks");
        }
        if (fsFile.isPresent()) {
            if (fsFile.get().getMetadata().isCut()) {
                // Cut recordings also keep their full original GSM in large-rec, which has to go
                // too.
                deleteFileInDirectory("/var/spool/asterisk/large-rec/", protocol + ".gsm");
            }
            String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(fsFile.get().getMetadata().getCdrs().get(0).getDateStart()));
            String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
            deleteFileInDirectory(recordPathStr, protocol + ".mp3");
            deleteFileInDirectory(recordPathStr, protocol + ".json");
            deleteFileInDirectory(recordPathStr, protocol + ".gsm");
        }
    }

    /**
     * Both paths are made canonical so that ".." and symbolic links are resolved. The file is
     * deleted only when it lies under the directory and is not the directory itself; for example,
     * "../x.mp3" resolves outside and is left alone. A false result from delete, such as for a
     * missing file, is ignored.
     */
    private void deleteFileInDirectory(String directory, String fileName) {
        try {
            File baseDir = new File(directory).getCanonicalFile();
            File target = new File(baseDir, fileName).getCanonicalFile();
            if (target.toPath().startsWith(baseDir.toPath()) && !target.equals(baseDir)) {
                target.delete();
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage());
        }
    }

    @Override
    @Transactional
    public void sendFileToEmail(String email, String url) throws MessagingException {

        // The url is placed directly into the link's href. The message is sent through the
        // JEmailService singleton, and MessagingException reaches the caller.
        String htmlContent
                = "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"
                + "<html xmlns:th='http://www.thymeleaf.org' xmlns='http://www.w3.org/1999/xhtml'>"
                + "    <head>"
                + "        <title></title>"
                + "        <meta http-equiv='Content-Type' content='text/html; charset=UTF-8' />"
                + "        <meta name='viewport' content='width=device-width, initial-scale=1.0'/>"
                + "        <link href='http://fonts.googleapis.com/css?family=Roboto' rel='stylesheet' type='text/css'/>"
                + "        <style>"
                + "            body {"
                + "                font-family: 'Roboto', sans-serif;"
                + "            }"
                + "        </style>"
                + "    </head>"
                + "    <body style='margin: 0; padding: 0;'>"
                + "        <table align='center' border='0' cellpadding='0' cellspacing='0' width='600' style='border-collapse: collapse;'>"
                + "            <tr>"
                + "                <td style='padding: 30px 30px 40px 30px;'>"
                + "                    <a href='" + url + "'>Download Gravação</a>"
                + "                </td>"
                + "            </tr>"
                + "            <tr>"
                + "                <td bgcolor='#0082A8' color='white' style='padding: 30px 30px 30px 30px;border-radius: 5px 5px 5px 5px;'>"
                + "                    <small style='color: white'>Ultra Rec - Acme Comms</small>"
                + "                </td>"
                + "            </tr>"
                + "        </table>"
                + "    </body>"
                + "</html>";

        JEmailService.getInstance().sendHtmlMessage(email, "Ultra Rec - link para download da gravação", htmlContent);
    }

    /**
     * Takes the GridFS file with the greatest call date and reloads it through the repository to
     * read its first cdrs start date. A date in the future is clamped to now. Any failure,
     * including an empty collection where findOne returns null, also returns the current time.
     */
    @Override
    public Date readDateFromLastRecord() {
        GridFSFile gridFSMoreOldFile = null;
        try {
            gridFSMoreOldFile = gridFsTemplate.findOne(new Query().limit(1).with(Sort.by(Sort.Direction.DESC, "metadata.cdrs.calldate")));
            String protocol = gridFSMoreOldFile.getFilename();

            Optional<JFsFile> fsLastFile = findByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
            Date dateLastRecord = JCalendarUtil.getDate(fsLastFile.get().getMetadata().getCdrs().get(0).getDateStart());
            System.out.println("\n\n*** Data da ultima gravação encontrada: ***");
            System.out.println(dateLastRecord);
            System.out.println("***********************************************");
            if (dateLastRecord.getTime() > new Date().getTime()) {
                dateLastRecord = new Date();
            }
            System.out.println("*** Data a ser exibida na tela: ***");
            System.out.println(dateLastRecord);
            System.out.println("***********************************************");
            return dateLastRecord;

        } catch (Exception e) {
            Date dateLastRecord = new Date();
            System.out.println("\n\n*** Erro ao buscar data da ultima gravação ***");
            System.out.println("*** Data a ser exibida na tela: ***");
            System.out.println(dateLastRecord);
            System.out.println("***********************************************");
            return dateLastRecord;

        }
    }

    /**
     * Finds the recording with the smallest call date, deletes the whole day directory of its
     * first cdrs start date, and then removes every GridFS entry whose call date falls in that
     * calendar day. Only IOException and NumberFormatException are caught here; other exceptions
     * propagate, but the finally block still clears the flag.
     */
    @Override
    public void deleteByOlder() {
        if (!deletingOldRecordings) {
            deletingOldRecordings = true;
            GridFSFile gridFSMoreOldFile = null;
            try {
                // IDENTIFICA O DIRETORIO COM O DIA MAIS ANTIGO DE GRAVAÇÕES
                gridFSMoreOldFile = gridFsTemplate.findOne(new Query(Criteria.where("metadata.cdrs.calldate").exists(true)).limit(1).with(Sort.by(Sort.Direction.ASC, "metadata.cdrs.calldate")));

                String protocol = gridFSMoreOldFile.getFilename();
                Optional<JFsFile> fsMoreOldFile = findByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
                Date dateMoreOldRecording = JCalendarUtil.getDate(fsMoreOldFile.get().getMetadata().getCdrs().get(0).getDateStart());
                String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(dateMoreOldRecording);
                String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                FileUtils.deleteDirectory(new File(recordPathStr));
                // Logged at error level so the purge stands out in the logs; the directory has
                // already been deleted at this point.
                LOGGER.error("O disco chegou a 95% de uso. Para liberar espaço serão excluídas as gravações do diretório: " + recordPathStr);
                // The day runs from midnight of the recording's day up to, but not including,
                // midnight of the next day, matching the half-open range in createCriteriaByDate.
                Calendar calendarInitialDate = Calendar.getInstance();
                calendarInitialDate.setTimeInMillis(dateMoreOldRecording.getTime());
                calendarInitialDate.set(Calendar.HOUR_OF_DAY, 00);
                calendarInitialDate.set(Calendar.MINUTE, 00);
                calendarInitialDate.set(Calendar.SECOND, 00);
                Calendar calendarFinalDate = Calendar.getInstance();
                calendarFinalDate.setTimeInMillis(dateMoreOldRecording.getTime());
                calendarFinalDate.add(Calendar.DAY_OF_MONTH, 1);
                calendarFinalDate.set(Calendar.HOUR_OF_DAY, 00);
                calendarFinalDate.set(Calendar.MINUTE, 00);
                calendarFinalDate.set(Calendar.SECOND, 00);
                Integer pageSize = 100;

                // APAGA DO MONGO AS GRAVAÇÕES DO DIA, PÁGINA A PÁGINA
                Page<JFsFile> pageFile = findAllByDateInterval(calendarInitialDate.getTime(), calendarFinalDate.getTime(), 0, pageSize);
                Long totalElements = pageFile.getTotalElements();

                // Always fetches page 0, because each pass removes the entries it just listed and
                // the next ones move up into page 0. The loop ends when the count for the day
                // reaches zero.
                while (totalElements > 0) {
                    List<JFsFile> listFiles = pageFile.getContent();
                    listFiles.forEach(fsFile -> {

                        //APAGAR GRAVACAO NO MONGO
                        GridFSFile file = gridFsTemplate.findOne(new Query(Criteria.where("filename").is(fsFile.getFilename())));
                        if (file != null) {
                            mongoTemplate.remove(new Query(Criteria.where("_id").is(file.getId())), JFsFile.class);
                            mongoTemplate.remove(new Query(Criteria.where("files_id").is(file.getId())), "fs.chunks");
                        }

                        // CASO A GRAVAÇAO SEJA  GRANDE APAGA DA PASTA LARGE
                        if (file.getMetadata().get("cut") != null && (Boolean) file.getMetadata().get("cut")) {
                            new File("/var/spool/asterisk/large-rec/" + fsFile.getFilename() + ".gsm").delete();
                        }

                    });

                    // PAGINAÇÃO PARA QUANDO O DIA FOR MUITO GRANDE, UM FILTRO POR DIA PASSA A SER ESCALAVEL
                    pageFile = findAllByDateInterval(calendarInitialDate.getTime(), calendarFinalDate.getTime(), 0, pageSize);
                    totalElements = pageFile.getTotalElements();
                }

                LOGGER.error("As gravações do dia " + new SimpleDateFormat("dd/MM/yyyy").format(dateMoreOldRecording) + " foram excluídas para liberação de espaço em disco.");
                deletingOldRecordings = false;

            } catch (IOException | NumberFormatException e) {
                LOGGER.error("*** Erro ao apagar dia mais antigo de gravações ***");
                LOGGER.error(e.getMessage());
            } finally {
                deletingOldRecordings = false;
            }
        }
    }

    /**
     * Same paging as findAllByCriteria, but with a fixed ascending sort by filename and then call
     * date, and only the date filter.
     */
    private Page<JFsFile> findAllByDateInterval(Date startDate, Date endDate, Integer page, Integer pageSize) {

        Sort.Order sortByFilenameIndex = Sort.Order.asc("filename");
        Sort.Order sortByStartDateIndex = Sort.Order.asc("metadata.cdrs.calldate");

        Sort sort = Sort.by(sortByFilenameIndex, sortByStartDateIndex);

        Pageable pageable = PageRequest.of(page, pageSize, sort);
        Query query = createCriteriaByDate(startDate, endDate).with(pageable);
        List<JFsFile> list = mongoTemplate.find(query, JFsFile.class);

        return PageableExecutionUtils.getPage(
                list,
                pageable,
                () -> mongoTemplate.count(query, JFsFile.class));
    }

    /**
     * A single clause: call date in milliseconds at or after startDate and strictly before
     * endDate.
     */
    private Query createCriteriaByDate(Date startDate, Date endDate) {

        List<Criteria> andOperator = new ArrayList<>();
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
     * Counts every document the repository manages, with no exclusion list or visibility filter
     * applied.
     */
    @Override
    public long count() {
        return fsFileRepository.count();
    }

}
