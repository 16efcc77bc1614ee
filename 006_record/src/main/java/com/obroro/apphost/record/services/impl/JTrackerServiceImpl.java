/*
 * Reconciles call records with recording files. doTracker takes the records that findCdrAsterisk
 * returns for a start 24 hours back, looks up matching PBX records with findCdrPbx, and converts
 * them through bindDtoToJCdr into JCdr entries carrying user tags. It then passes them to
 * verifyNoRecordingExtension, which either saves the recording with that metadata or deletes the
 * stored file. doPendentTracker repeats the PBX lookup for stored files whose metadata has no
 * linkedid, and doTagReprocess only refreshes tags on stored files. All three share one date
 * pattern and the /var/spool/asterisk/recording directory.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.commons.entity.dto.JCDRDto;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.entity.JNoRecExtension;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.INoRecExtenService;
import com.obroro.apphost.record.services.ITrackerService;
import com.obroro.apphost.record.services.IUserTagService;
import com.obroro.apphostcdrclient.service.impl.JCdrService;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import retrofit2.Response;

@Service
public class JTrackerServiceImpl implements ITrackerService{
        
        private final Logger LOGGER = LoggerFactory.getLogger(JTrackerServiceImpl.class);
    
	@Autowired
	private IFsFileService fsFileService;
	
	@Autowired
	private IUserTagService userTagService;
        
        @Autowired
        private JCdrService cdrService;
        
        @Autowired
        private INoRecExtenService noRecExtensionService;
        
        /**
         * Pattern for parsing dateAnswer and dateStart strings; each use clones it first, because
         * SimpleDateFormat keeps mutable parse state and is not thread-safe.
         */
        private final SimpleDateFormat DATE_TIME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        private SimpleDateFormat formatPath = new SimpleDateFormat("yyyy/MM/dd");
        
        
        @Override
        public void doTracker() {
            try {
                // 86400000 ms is 24 hours, so the lookup starts one day before now; an IOException
                // here ends the whole run, while failures inside the loop only skip one record.
                Response<List<JCDRDto>> cdrAsteriskResponse = cdrService.findCdrAsterisk(new Date().getTime() - 86400000L, false);
                if (cdrAsteriskResponse.isSuccessful()) {
                    List<JCDRDto> listFromAsterisk = cdrAsteriskResponse.body();
                    if (listFromAsterisk != null && !listFromAsterisk.isEmpty()) {
                        for (JCDRDto dataFromAsterisk : listFromAsterisk) {
                            try {
                                // Answer time as epoch milliseconds; a string not matching the
                                // pattern throws ParseException, which skips only this record and
                                // leaves it without setSync or the post below.
                                Long dateAnswerMillisString = ((SimpleDateFormat) DATE_TIME_FORMATTER.clone()).parse(dataFromAsterisk.getDateAnswer()).getTime();
                                LOGGER.debug(dstOrSrc(dataFromAsterisk) + "-" + dateAnswerMillisString + "-" + dataFromAsterisk.getTicketType().name());
                                // The PBX is queried by the party chosen in dstOrSrc (source for
                                // RECEIVED, destination otherwise), the answer time and the ticket
                                // type name.
                                Response<List<JCDRDto>> cdrPbxResponse = cdrService.findCdrPbx(dstOrSrc(dataFromAsterisk),
                                        dateAnswerMillisString, dataFromAsterisk.getTicketType().name());
                                if (cdrPbxResponse.isSuccessful()) {
                                    List<JCDRDto> listFromPBX = cdrPbxResponse.body();
                                    List<JCdr> listCdr = new ArrayList<>();
                                    if (listFromPBX != null && !listFromPBX.isEmpty()) {
                                        // Each PBX record takes the recording side's start time
                                        // before conversion, so calldate and dateStart of every
                                        // stored entry match the Asterisk record; records whose
                                        // date fails to parse come back null and are filtered out.
                                        listFromPBX.stream().map((jCDRDto) -> {
                                            jCDRDto.setDateStart(dataFromAsterisk.getDateStart());
                                            return jCDRDto;
                                        }).map((jCDRDto) -> bindDtoToJCdr(jCDRDto)).filter((cdr) -> (cdr != null)).forEachOrdered((cdr) -> {
                                            listCdr.add(cdr);
                                        });
                                    } else {
                                        // With no PBX match the Asterisk record itself is stored,
                                        // with linkedid cleared so the file fits the
                                        // linkedid-is-null query that doPendentTracker later uses
                                        // to retry the match.
                                        JCdr cdr = bindDtoToJCdr(dataFromAsterisk);
                                        if (cdr != null) {
                                            cdr.setLinkedid(null);
                                            listCdr.add(cdr);
                                        }
                                    }
                                    verifyNoRecordingExtension(dataFromAsterisk.getLinkedId(), listCdr);
                                    // Marking synced and posting back come only after the metadata
                                    // step, so an IOException from verifyNoRecordingExtension
                                    // leaves the record unmarked.
                                    dataFromAsterisk.setSync(true);
                                    cdrService.postCdrAsterisk(dataFromAsterisk);
                                    // The local .json, .gsm and .mp3 files for this linkedid are
                                    // removed; File.delete returns false instead of throwing when
                                    // a file is absent, and that result is ignored.
                                    new File("/var/spool/asterisk/recording/" + dataFromAsterisk.getLinkedId() + ".json").delete();
                                    new File("/var/spool/asterisk/recording/" + dataFromAsterisk.getLinkedId() + ".gsm").delete();
                                    new File("/var/spool/asterisk/recording/" + dataFromAsterisk.getLinkedId() + ".mp3").delete();
                                } else {
                                    LOGGER.error(cdrPbxResponse.message(), cdrPbxResponse.errorBody());
                                }
                            } catch (IOException | ParseException ex) {
                                LOGGER.error(ex.getLocalizedMessage(), ex.getMessage());
                            }
                        }
                    }
                } else {
                    LOGGER.error(cdrAsteriskResponse.message(), cdrAsteriskResponse.errorBody());
                }
            } catch (IOException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex.getMessage());
            }
        }

        @Override
        public void doPendentTracker(Date begin, Date end) {
            // Only the first stored cdr of each file supplies the party, answer time and type for
            // the PBX query, and its start time is copied onto every returned record.
            for (JFsFile fsFile : fsFileService.findByMetadataCdrsLinkedidIsNullAndUploadDateBetween(begin, end)) {
                try {
                    Long dateAnswerMillisString = ((SimpleDateFormat) DATE_TIME_FORMATTER.clone()).parse(fsFile.getMetadata().getCdrs().get(0).getDateAnswer()).getTime();
                    LOGGER.debug(dstOrSrc(fsFile.getMetadata().getCdrs().get(0)) + "-" + dateAnswerMillisString + "-" + fsFile.getMetadata().getCdrs().get(0).getType());
                    Response<List<JCDRDto>> cdrPbxResponse = cdrService.findCdrPbx(dstOrSrc(fsFile.getMetadata().getCdrs().get(0)),
                            dateAnswerMillisString, fsFile.getMetadata().getCdrs().get(0).getType());
                    if (cdrPbxResponse.isSuccessful()) {
                        List<JCDRDto> listFromPBX = cdrPbxResponse.body();
                        // Unlike doTracker, an empty PBX answer changes nothing here, so the file
                        // keeps its linkedid-less metadata and is tried again by a later call
                        // covering its upload date.
                        if (listFromPBX != null && !listFromPBX.isEmpty()) {
                            List<JCdr> listCdr = new ArrayList<>();
                            listFromPBX.stream().map((jCDRDto) -> {
                                jCDRDto.setDateStart(fsFile.getMetadata().getCdrs().get(0).getDateStart());
                                return jCDRDto;
                            }).map((jCDRDto) -> bindDtoToJCdr(jCDRDto)).filter((cdr) -> (cdr != null)).forEachOrdered((cdr) -> {
                                listCdr.add(cdr);
                            });
                            // The stored filename stands in for the linkedid:
                            // verifyNoRecordingExtension appends .mp3 to it when saving, or
                            // deletes by it when an extension is on the no-record list.
                            verifyNoRecordingExtension(fsFile.getFilename(), listCdr);
                            new File("/var/spool/asterisk/recording/" + fsFile.getFilename() + ".json").delete();
                            new File("/var/spool/asterisk/recording/" + fsFile.getFilename() + ".gsm").delete();
                            new File("/var/spool/asterisk/recording/" + fsFile.getFilename() + ".mp3").delete();
                        }
                    } else {
                        LOGGER.error(cdrPbxResponse.message(), cdrPbxResponse.errorBody());
                    }
                } catch (IOException | ParseException ex) {
                    LOGGER.error(ex.getLocalizedMessage(), ex);
                }
            }
        }
	
	@Override
	public void doTagReprocess(Date begin, Date end) {
		// Refreshes user tags on every stored cdr uploaded in the range from the current tag data,
		// without contacting the PBX, then saves each file again.
		fsFileService.findAllByUploadDateBetween(begin, end)
		.forEach((fsFile) -> {
                    try {
                        // listCdr is the same list the stream below changes in place, so the new
                        // tags are what save writes.
                        List<JCdr> listCdr = fsFile.getMetadata().getCdrs();
                        // Cdrs without a type keep their old tags; as in bindDtoToJCdr, ORIGINATED
                        // tags by source, RECEIVED by destination, and other types are left
                        // untouched.
                        fsFile.getMetadata().getCdrs().stream().filter((cdr) -> (cdr.getType() != null)).forEachOrdered((cdr) -> {
                            if (cdr.getType().equals(ETicketType.ORIGINATED.name())) {
                                cdr.setUserTagList(userTagService.findByExtension(cdr.getSrc()));
                            } else if (cdr.getType().equals(ETicketType.RECEIVED.name())) {
                                cdr.setUserTagList(userTagService.findByExtension(cdr.getDst()));
                            }
                        });
                        // Here the path uses the filename exactly as stored, with no extension
                        // appended, unlike the .mp3 path built in verifyNoRecordingExtension.
                        fsFileService.save(new File("/var/spool/asterisk/recording/" + fsFile.getFilename()),
                                new JMetadata(listCdr));
                    } catch (IOException ex) {
                        LOGGER.error(ex.getLocalizedMessage(), ex);
                    }
		});
	}
        
        /**
         * Collects every src and dst of the cdrs and checks them against the no-record list,
         * stopping at the first hit. Example: src 2001 and dst 3005 with 3005 listed gives a hit,
         * so the stored file is deleted. With no hit, the .mp3 is saved with the cdrs as its
         * metadata.
         */
        private void verifyNoRecordingExtension(String fileName, List<JCdr> listCdr) throws IOException {
            List<String> listExtensions = new ArrayList<>();
            for (JCdr cdr : listCdr) {
                listExtensions.add(cdr.getSrc());
                listExtensions.add(cdr.getDst());
            }
            // Starting empty means an empty listCdr yields no lookups and falls through to saving
            // the recording with empty metadata.
            Optional<JNoRecExtension> result = Optional.empty();
            for (String extension : listExtensions) {
                result = noRecExtensionService.findByExtension(extension);
                if (result.isPresent()) {
                    break;
                }
            }
            if (!result.isPresent()) {
                fsFileService.save(new File("/var/spool/asterisk/recording/" + fileName + ".mp3"),
                        new JMetadata(listCdr));
            } else {
                fsFileService.deleteByFilename(fileName);
            }
        }
        
        /**
         * Picks the party sent to the PBX from a stored cdr: the source for a RECEIVED call,
         * otherwise (ORIGINATED or no type) the destination. Example: RECEIVED with src 5551234
         * and dst 2001 gives 5551234.
         */
        private String dstOrSrc(JCdr cdr) {
            return (cdr.getType() != null && cdr.getType().equals(ETicketType.RECEIVED.name())) ? cdr.getSrc() : cdr.getDst();
        }
        
        /**
         * Same choice as the JCdr overload, but it compares the enum itself rather than its stored
         * name.
         */
        private String dstOrSrc(JCDRDto dataFromAsterisk) {
            return ((dataFromAsterisk.getTicketType() != null && dataFromAsterisk.getTicketType().equals(ETicketType.RECEIVED)) ? dataFromAsterisk.getSource() : dataFromAsterisk.getDestination());
        }
        
        /**
         * Copies a DTO into a JCdr, with calldate being dateStart in epoch milliseconds and user
         * tags looked up for the local extension. Returns null when dateStart does not parse, and
         * both stream callers filter that out.
         */
        private JCdr bindDtoToJCdr(final JCDRDto cdrDto) {
            try {
                JCdr cdr = new JCdr();
                cdr.setCalldate(((SimpleDateFormat) DATE_TIME_FORMATTER.clone()).parse(cdrDto.getDateStart()).getTime());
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
                if (cdrDto.getTicketType() != null) {
                    if (cdrDto.getTicketType().equals(ETicketType.ORIGINATED)) {
                        cdr.setUserTagList(userTagService.findByExtension(cdrDto.getSource()));
                    } else if (cdrDto.getTicketType().equals(ETicketType.RECEIVED)) {
                        cdr.setUserTagList(userTagService.findByExtension(cdrDto.getDestination()));
                    }
                }
                return cdr;
            } catch (ParseException ex) {
                LOGGER.error(ex.getLocalizedMessage(), ex);
                return null;
            }
        }
}
