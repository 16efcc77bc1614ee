/*
 * Walks a directory tree for recording files, reads each JSON call record into a JCDRDto and pairs
 * it with the audio file of the same name as a JFile. After Jackson fills the DTO,
 * checkCompatibility copies whichever source fields are present into the canonical setters, and
 * bindDtoToJCdr maps those canonical fields into a JCdr. Callers run findAll, then
 * convertToJFileList, then bindDtoToJCdr for each DTO. I/O and parse failures are logged and
 * become empty lists, skipped entries or null instead of exceptions.
 */
package com.obroro.apphost.audit.recording.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphost.audit.recording.entity.JCDRDto;
import com.obroro.apphost.audit.recording.entity.JCdr;
import com.obroro.apphost.audit.recording.entity.JFile;
import com.obroro.apphost.audit.recording.enums.ETicketType;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FilenameUtils;

public class JRecordingFileService {

    private final static Logger LOGGER = Logger.getLogger(JRecordingFileService.class.getName());
    /**
     * Instance field shared by every bindDtoToJCdr call on this object; it parses in the JVM
     * default time zone.
     */
    private final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * With an empty extension list, the filter in the overload below accepts every regular file.
     */
    public List<File> findAll(Path path) {
        return this.findAll(path, new ArrayList<String>());
    }

    public List<File> findAll(Path path, List<String> extension) {
        // Files.walk descends into all subdirectories; the stream is lazy and is closed when the
        // block exits, so the list must be collected inside the try.
        try (Stream<Path> paths = Files.walk(path)) {
            return paths
                    .filter(Files::isRegularFile)
                    .filter(filePath -> extension.size() > 0 ? this.hasAnyExtension(filePath, extension) : true)
                    .map(Path::toFile)
                    .collect(Collectors.toList());
        } catch (IOException ex) {
            // An IOException from opening the walk is logged and gives an empty list, the same
            // result as a directory with no matching files.
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return new ArrayList<>();
        }
    }

    private boolean hasAnyExtension(Path path, List<String> type) {
        // Exact, case-sensitive match on the text after the last dot: "a.tar.gz" yields "gz", and
        // "call.JSON" yields "JSON", which an entry "json" does not match.
        return type.indexOf(FilenameUtils.getExtension(path.getFileName().toString())) > -1;
    }

    public List<JFile> convertToJFileList(List<File> list) {
        List<JFile> jFileList = new ArrayList<>();
        list.forEach((file) -> {
            try {
                // String.replace swaps every ".json" in the path, so "/rec/x.json" becomes
                // "/rec/x.mp3"; the audio file's existence is not checked here.
                File mp3 = new File(file.getPath().replace(".json", ".mp3"));
                JCDRDto cdrDTO = new ObjectMapper().readValue(file, JCDRDto.class);
                this.checkCompatibility(cdrDTO);
                jFileList.add(new JFile(mp3, cdrDTO));
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            }
        });
        return jFileList;
    }

    /**
     * Plain fields such as start and src are copied first and cdr_-prefixed fields after, so the
     * cdr_ value wins when both are set: start "A" with cdr_start "B" leaves dateStart "B". A
     * string is copied only if it is non-null and non-empty; otherwise any earlier value stays.
     */
    private void checkCompatibility(JCDRDto cdrDTO) {

        if (cdrDTO.getLinkedid() != null && !cdrDTO.getLinkedid().isEmpty()) {
            cdrDTO.setLinkedId(cdrDTO.getLinkedid());
        }

        if (cdrDTO.getStart() != null && !cdrDTO.getStart().isEmpty()) {
            cdrDTO.setDateStart(cdrDTO.getStart());
        }

        if (cdrDTO.getAnswer() != null && !cdrDTO.getAnswer().isEmpty()) {
            cdrDTO.setDateAnswer(cdrDTO.getAnswer());
        }

        if (cdrDTO.getEnd() != null && !cdrDTO.getEnd().isEmpty()) {
            cdrDTO.setDateEnd(cdrDTO.getEnd());
        }

        if (cdrDTO.getSrc() != null && !cdrDTO.getSrc().isEmpty()) {
            cdrDTO.setSource(cdrDTO.getSrc());
        }

        if (cdrDTO.getDst() != null && !cdrDTO.getDst().isEmpty()) {
            cdrDTO.setDestination(cdrDTO.getDst());
        }

        // Only null is checked for the type fields, so an empty string still reaches
        // valueOfTypeAsterisk.
        if ( cdrDTO.getType() != null) {
            cdrDTO.setTicketType(ETicketType.valueOfTypeAsterisk(cdrDTO.getType()));
        }

        if (cdrDTO.getBilsec() != null && !cdrDTO.getBilsec().isEmpty()) {
            cdrDTO.setCost(cdrDTO.getBilsec());
        }

        if (cdrDTO.getDcontext() != null && !cdrDTO.getDcontext().isEmpty()) {
            cdrDTO.setContext(cdrDTO.getDcontext());
        }

        if (cdrDTO.getCdr_start() != null && !cdrDTO.getCdr_start().isEmpty()) {
            cdrDTO.setDateStart(cdrDTO.getCdr_start());
        }

        if (cdrDTO.getCdr_answer() != null && !cdrDTO.getCdr_answer().isEmpty()) {
            cdrDTO.setDateAnswer(cdrDTO.getCdr_answer());
        }

        if (cdrDTO.getCdr_end() != null && !cdrDTO.getCdr_end().isEmpty()) {
            cdrDTO.setDateEnd(cdrDTO.getCdr_end());
        }

        if (cdrDTO.getCdr_linkedid() != null && !cdrDTO.getCdr_linkedid().isEmpty()) {
            cdrDTO.setLinkedId(cdrDTO.getCdr_linkedid());
        }

        if (cdrDTO.getCdr_type() != null) {
            cdrDTO.setTicketType(ETicketType.valueOfTypeAsterisk(cdrDTO.getCdr_type()));
        }

        if (cdrDTO.getCdr_clid() != null && !cdrDTO.getCdr_clid().isEmpty()) {
            cdrDTO.setClid(cdrDTO.getCdr_clid());
        }

        if (cdrDTO.getCdr_src() != null && !cdrDTO.getCdr_src().isEmpty()) {
            cdrDTO.setSource(cdrDTO.getCdr_src());
        }

        if (cdrDTO.getCdr_dst() != null && !cdrDTO.getCdr_dst().isEmpty()) {
            cdrDTO.setDestination(cdrDTO.getCdr_dst());
        }

        if (cdrDTO.getCdr_dcontext() != null && !cdrDTO.getCdr_dcontext().isEmpty()) {
            cdrDTO.setContext(cdrDTO.getCdr_dcontext());
        }

        if (cdrDTO.getCdr_peer_src() != null && !cdrDTO.getCdr_peer_src().isEmpty()) {
            cdrDTO.setPeerSrc(cdrDTO.getCdr_peer_src());
        }

        if (cdrDTO.getCdr_peer_dst() != null && !cdrDTO.getCdr_peer_dst().isEmpty()) {
            cdrDTO.setPeerDst(cdrDTO.getCdr_peer_dst());
        }

        if (cdrDTO.getCdr_bilsec() != null && !cdrDTO.getCdr_bilsec().isEmpty()) {
            cdrDTO.setCost(cdrDTO.getCdr_bilsec());
        }

        if (cdrDTO.getCdr_duration() != null) {
            cdrDTO.setDuration(cdrDTO.getCdr_duration());
        }

        if (cdrDTO.getCdr_disposition() != null && !cdrDTO.getCdr_disposition().isEmpty()) {
            cdrDTO.setDisposition(cdrDTO.getCdr_disposition());
        }

    }

    /**
     * calldate is dateStart parsed as "yyyy-MM-dd HH:mm:ss" and stored as epoch milliseconds,
     * while the raw dateStart string is kept alongside it.
     */
    public JCdr bindDtoToJCdr(JCDRDto cdrDto) {
        try {
            JCdr cdr = new JCdr();

            cdr.setCalldate(DATE_TIME_FORMATTER.parse(cdrDto.getDateStart()).getTime());
            cdr.setType(cdrDto.getTicketType().name());
            cdr.setLinkedid(cdrDto.getLinkedId());
            cdr.setSrc(cdrDto.getSource());
            cdr.setDst(cdrDto.getDestination());
            cdr.setPeerDst(cdrDto.getPeerDst());
            cdr.setPeerSrc(cdrDto.getPeerSrc());
            cdr.setDisposition(cdrDto.getDisposition());
            cdr.setDuration(cdrDto.getDuration());
            cdr.setDateStart(cdrDto.getDateStart());
            cdr.setDateEnd(cdrDto.getDateEnd());
            cdr.setDateAnswer(cdrDto.getDateAnswer());
            cdr.setClid(cdrDto.getClid());

            return cdr;
        } catch (ParseException ex) {
            // An unparseable dateStart is logged and gives null rather than a partly filled JCdr,
            // so callers must check for null.
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return null;
        }
    }
}
