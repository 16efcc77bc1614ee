/*
 * Finds recording files on disk and turns their JSON call records into file objects paired with
 * the mp3 beside them. It also maps those records to the stored call form with user tags and
 * reports disk figures from a remote disk info service. The two search methods share one directory
 * walk. The two disk methods each ask the service anew on every call and return 0 when the answer
 * is missing or the request fails.
 */
package com.obroro.apphost.record.services.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JCdrAsterisk;
import com.obroro.apphost.record.entity.JFile;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphost.record.services.IUserTagService;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphostredirectclient.dto.JDiskInfoDTO;
import com.obroro.apphostredirectclient.service.impl.JDiskInfoService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

@Service
public class JFileService implements IFileService {

    private final Logger LOGGER = LoggerFactory.getLogger(JFileService.class);

    @Autowired
    private JDiskInfoService systemInfoService;

    @Autowired
    private IUserTagService userTagService;

    /**
     * Regular files below the path (subfolders included) with one of the extensions, without the
     * dot.
     */
    @Override
    public List<File> findAllByPathAndExtensions(Path path, List<String> extensions) {
        // The match is case-sensitive, so a file ending in .MP3 is not found when the list holds
        // "mp3".
        return find(path, p -> extensions.contains(FilenameUtils.getExtension(p.getFileName().toString())));
    }

    /**
     * Regular files below the path whose name without extension is the given one.
     */
    @Override
    public List<File> findAllByPathAndFilename(Path path, String filename) {
        // Only the last extension is removed, so "a.b.json" matches the name "a.b".
        return find(path, p -> FilenameUtils.removeExtension(p.getFileName().toString()).equals(filename));
    }

    /**
     * Walks every depth, including the start path itself, and closes the stream through
     * try-with-resources so directory handles are released. An IOException, such as a start path
     * that does not exist, is logged and gives an empty list, so callers see the same result as
     * for a folder with no matches.
     */
    private List<File> find(Path path, java.util.function.Predicate<Path> filter) {
        try (Stream<Path> paths = Files.walk(path)) {
            return paths.filter(Files::isRegularFile).filter(filter).map(Path::toFile).collect(Collectors.toList());
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            return new ArrayList<>();
        }
    }

    /**
     * Reads each json; its recording is the mp3 of the same name beside it. A json that cannot
     * be read is logged and left out.
     */
    @Override
    public List<JFile> convertToJFileList(List<File> recordingFiles) {
        List<JFile> files = new ArrayList<>();
        // One mapper serves all the files of this call.
        ObjectMapper mapper = new ObjectMapper();
        for (File json : recordingFiles) {
            try {
                JCdrAsterisk cdr = mapper.readValue(json, JCdrAsterisk.class);
                // The mp3 path is built from the json name, "call-1.json" giving "call-1.mp3" in
                // the same folder; whether that file exists is not checked here.
                files.add(new JFile(new File(json.getParent(), FilenameUtils.removeExtension(json.getName()) + ".mp3"), cdr));
            } catch (IOException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
            }
        }
        return files;
    }

    /**
     * The stored form of a call, with the tags of the local extension (the source of an outgoing
     * call, the destination of an incoming one). Null when the start date cannot be read.
     */
    @Override
    public JCdr bindCdrAsteriskToCdr(JCdrAsterisk cdrAsterisk) {
        if (cdrAsterisk.getDateStart() == null) {
            return null;
        }
        try {
            JCdr cdr = new JCdr();
            // The start date is read as local time in yyyy-MM-dd HH:mm:ss and stored as epoch
            // milliseconds; a new formatter per call keeps the non-thread-safe SimpleDateFormat
            // unshared.
            cdr.setCalldate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(cdrAsterisk.getDateStart()).getTime());
            cdr.setType(cdrAsterisk.getTicketType() != null ? cdrAsterisk.getTicketType().name() : null);
            cdr.setLinkedid(cdrAsterisk.getLinkedId());
            cdr.setSrc(cdrAsterisk.getSource());
            cdr.setDst(cdrAsterisk.getDestination());
            cdr.setPeerDst(cdrAsterisk.getPeerDst());
            cdr.setPeerSrc(cdrAsterisk.getPeerSrc());
            cdr.setDisposition(cdrAsterisk.getDisposition());
            cdr.setDuration(cdrAsterisk.getDuration());
            cdr.setDateStart(cdrAsterisk.getDateStart());
            cdr.setDateEnd(cdrAsterisk.getDateEnd());
            cdr.setDateAnswer(cdrAsterisk.getDateAnswer());
            cdr.setClid(cdrAsterisk.getClid());
            // Tags come from the local side of the call; for any other ticket type, or none, the
            // tag list is left unset.
            if (ETicketType.ORIGINATED.equals(cdrAsterisk.getTicketType())) {
                cdr.setUserTagList(userTagService.findByExtension(cdrAsterisk.getSource()));
            } else if (ETicketType.RECEIVED.equals(cdrAsterisk.getTicketType())) {
                cdr.setUserTagList(userTagService.findByExtension(cdrAsterisk.getDestination()));
            }
            return cdr;
        } catch (ParseException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    @Override
    public Integer getRemainingHours() {
        // Stays 0 when the request fails or the answer has no body.
        int remaining = 0;

        Response<JDiskInfoDTO> diskInfoResponse;
        try {

            diskInfoResponse = this.systemInfoService.getDiskInfo();
            if (diskInfoResponse.isSuccessful()) {
                JDiskInfoDTO diskInfo = diskInfoResponse.body();
                if (diskInfo != null) {

                    // approximate storage consumed per recorded second
                    double mp3BytesPerSeconds = 19.53125;
                    double gsmBytesPerSeconds = 19.53125;
                    double jsonBytesPerSeconds = 0.625;

                    // Bytes per hour: (19.53125 + 19.53125 + 0.625) × 3600 = 142875.
                    double aproxBytesPerHour = (mp3BytesPerSeconds + gsmBytesPerSeconds + jsonBytesPerSeconds) * 60 * 60;

                    // Only 90% of the free space is counted; it is divided by 1000 and by the
                    // hourly figure, then floored. For example, free space 1000000000 gives
                    // 900000000 / 1000 = 900000, and 900000 / 142875 ≈ 6.3, so 6 hours.
                    remaining = (int) Math.floor(diskInfo.getFreeSpace() * .90 / 1000 / aproxBytesPerHour);
                }

            }
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);
        }

        return remaining;
    }

    @Override
    public Double getUsedStoragePercent() {

        // Stays 0 when the request fails or the answer has no body, which callers cannot tell
        // apart from an empty disk.
        double used = 0;
        Response<JDiskInfoDTO> diskInfoResponse;
        try {

            diskInfoResponse = this.systemInfoService.getDiskInfo();
            if (diskInfoResponse.isSuccessful()) {
                JDiskInfoDTO diskInfo = diskInfoResponse.body();
                if (diskInfo != null) {
                    double totalSpace = diskInfo.getFreeSpace().doubleValue() + diskInfo.getUsedSpace().longValue();
                    // Used divided by free plus used, times 100: free 300 and used 700 give 700 /
                    // 1000 × 100 = 70.0. If both are 0, the floating-point division gives NaN.
                    used = (diskInfo.getUsedSpace().longValue() / totalSpace) * 100;
                }

            }
        } catch (IOException ex) {
            LOGGER.error(ex.getLocalizedMessage(), ex);

        }

        return used;
    }
}
