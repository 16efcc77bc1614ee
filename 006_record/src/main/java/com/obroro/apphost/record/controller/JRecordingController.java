/*
 * Serves REST endpoints under /api/v1 for audio recordings kept in GridFS: ranged streaming,
 * direct and link-based downloads, deletion, single lookup, filtered paging and a remaining-hours
 * figure. Most endpoints hand their inputs straight to the file, tracker or token services.
 * Emailed download links connect three pieces: the encrypted "recording/email" pair in the URL
 * path, a stored access token named by the email, and that token's expiration date.
 * sendFileToEmail writes the token, and downloadByEmail reads it back through the shared
 * encryptor.
 */
package com.obroro.apphost.record.controller;

import com.obroro.apphost.commons.api.response.JResponse;
import com.obroro.apphost.record.criteria.AFsFilesCriteria;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JPublicAccessToken;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.IPublicAccessTokenService;
import com.obroro.apphost.record.services.ITrackerService;
import com.obroro.apphost.record.utils.JMongoStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.core.Authentication;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1")
public class JRecordingController {


    private final Logger LOGGER = LoggerFactory.getLogger(JRecordingController.class);

    /**
     * Password-based string encryptor shared by the link-sending and link-download endpoints. The
     * constructor configures it before any request can use it.
     */
    private final StandardPBEStringEncryptor ENCRYPTOR = new StandardPBEStringEncryptor();

    @Autowired
    private IFsFileService fsFileService;

    @Autowired
    private ITrackerService trackerService;
    
    @Autowired
    private IPublicAccessTokenService publicAccessTokenService;
    

    /**
     * Hexadecimal output limits the ciphertext to hex digits, so it can sit in a URL path segment
     * without escaping. Changing the password or the output type means links already emailed no
     * longer decrypt.
     */
    public JRecordingController() {
        this.ENCRYPTOR.setPassword("<ENCRYPTOR_PASSWORD>");
        this.ENCRYPTOR.setStringOutputType("hexadecimal");
    }        

    /**
     * The two download endpoints write headers and bytes to this servlet response directly instead
     * of returning a ResponseEntity.
     */
    @Autowired
    private HttpServletResponse response;

    @Autowired
    private IFileService fileService;

    /**
     * Always answers 200 with whatever value the file service computes.
     */
    @GetMapping("/recording/remaining")
    public ResponseEntity<Integer> getRemainingHours() {
        return ResponseEntity.status(HttpStatus.OK).body(this.fileService.getRemainingHours());
    }

    @GetMapping("/recording/{filename}/stream")
    public ResponseEntity<byte[]> getStream(@PathVariable String filename, @RequestHeader("range") String rangeString) {
        // Only the start offset of the Range header is used. "bytes=1000-1999" becomes
        // "1000-1999", is split on "-", and yields 1000; "bytes=500-" yields 500. The end offset
        // is ignored, and the service decides how many bytes come back.
        long rangeInit = Long.valueOf(rangeString.replace("bytes=", "").split("-")[0].trim());
        JMongoStream partialResourceByName = this.fsFileService.getStream(filename, rangeInit);
        HttpHeaders headers = new HttpHeaders();
        headers.add(HttpHeaders.CONTENT_TYPE, "audio/mpeg");
        headers.add(HttpHeaders.CONTENT_LENGTH, "" + partialResourceByName.getResource().length);
        headers.add(HttpHeaders.ACCEPT_RANGES, "bytes");
        // The range is built from the chunk actually returned. A start of 1000 with 4096 bytes and
        // a stored length of 100000 gives "bytes 1000-5095/100000"; the minus one is there because
        // the end is inclusive.
        headers.add(HttpHeaders.CONTENT_RANGE, "bytes " + rangeInit + "-" + (rangeInit + partialResourceByName.getResource().length - 1) + "/" + partialResourceByName.getMetadata().getLength());
        // Always answers 206 Partial Content, even for a range that starts at zero.
        return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT)
                .headers(headers)
                .body(partialResourceByName.getResource());
    }

    /**
     * targetEmail and hostAddress carry no annotation, so Spring binds them from request
     * parameters of the same names.
     */
    @PostMapping("/recording/{recordingName}/send-download-link")
    public ResponseEntity<?> sendFileToEmail(@PathVariable String recordingName, String targetEmail, String hostAddress) throws MessagingException, UnsupportedEncodingException {
        try {
            // downloadByEmail splits the decrypted text at its first slash to get back the
            // recording name and the email.
            String encryptEmail = ENCRYPTOR.encrypt(recordingName + "/" + targetEmail);
            
            JPublicAccessToken token;
            // Tokens are looked up by name, and the stored name is the email, so a repeat request
            // for the same address reuses and extends that address's token.
            Optional<JPublicAccessToken> find = this.publicAccessTokenService.findByName(targetEmail);
            
            if(find.isPresent()){
                token = find.get();
                // Extend the existing token for seven more days
                token.setExpirationDate(new Date((new Date()).getTime() + 7L * 24 * 60 * 60 * 1000));
            } else {            
                
                // Generate until the token value is unique
                do {
                    // Each attempt builds a candidate with a fresh random string from the service,
                    // the false flag and an expiry seven days ahead. The loop repeats while
                    // another token already holds that value.
                    token = new JPublicAccessToken(targetEmail, this.publicAccessTokenService.getRandomHexString(25), false, new DateTime().plusDays(7).toDate());
                } while(this.publicAccessTokenService.findByValue(token.getValue()).isPresent());
            }
            
            // The token is saved before the recording lookup, so it is created or extended even
            // when the request then ends in 404.
            this.publicAccessTokenService.save(token);
            
            Optional<JFsFile> recording = this.fsFileService.findByFilenameOrMetadataCdrsLinkedid(recordingName, recordingName);
            // The null check also covers a service that returns null instead of an empty Optional.
            if (recording != null && recording.isPresent()) {
                // hostAddress is used exactly as given. It must end with the path prefix up to the
                // recording name, for example one ending in "/api/v1/recording/", for the link to
                // match the downloadByEmail mapping.
                String url = hostAddress + recordingName + "/download/" + encryptEmail;
                this.fsFileService.sendFileToEmail(targetEmail, url);
                return ResponseEntity.status(HttpStatus.OK).build();
            }
            return ResponseEntity.status(HttpStatus.NOT_FOUND).build();

        } catch (MessagingException ex) {
            // Only MessagingException is caught here, and the exception object itself becomes the
            // 500 body.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(ex);
        }
    }

    /**
     * Streams the whole stored file found by filename or linked id, without checking any token.
     * The status stays 200 on success, and the headers are set before copying because they cannot
     * change once the body starts going out.
     */
    @GetMapping("/recording/{protocol}/download")
    public void downloadByProtocol(@PathVariable String protocol) {
        GridFsResource resourceInGrid = this.fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
        if (resourceInGrid != null) {
            try {                
                response.setContentType("application/x-msdownload");                
                response.setHeader(HttpHeaders.CONTENT_LENGTH, "" + resourceInGrid.contentLength());
                response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + resourceInGrid.getFilename());
                IOUtils.copy(resourceInGrid.getInputStream(), response.getOutputStream());
                
            } catch (IOException | IllegalStateException ex) {
                // The status only takes effect if no part of the response has been committed yet.
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            }
        } else {
            response.setStatus(HttpStatus.NOT_FOUND.value());
        }
    }    
    
    /**
     * The ".+" pattern makes the variable take the whole last segment, so path matching drops no
     * suffix after a dot.
     */
    @GetMapping("/recording/{protocol}/download/{email:.+}")
    public void downloadByEmail(@PathVariable String protocol, @PathVariable String email) {
        // Decryption reverses sendFileToEmail: "rec1/x" splits into "rec1" and "x". The limit of 2
        // keeps any later slashes inside the second part.
        String[] link = ENCRYPTOR.decrypt(email).split("/", 2);
        // The token is only looked up when the decrypted text has both parts and its recording
        // name equals the requested one. Any other shape falls through to the 404 branch.
        Optional<JPublicAccessToken> find = link.length == 2 && link[0].equals(protocol)
                ? this.publicAccessTokenService.findByName(link[1]) : Optional.empty();
        
        if(find.isPresent()){
            try {
                JPublicAccessToken token = find.get();
                
                // When the token has expired, nothing is written, so the request ends with status
                // 200 and an empty body.
                if(token.getExpirationDate().after(new Date())){
                    GridFsResource resourceInGrid = this.fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(protocol, protocol);
                    if (resourceInGrid == null) {
                        response.setStatus(HttpStatus.NOT_FOUND.value());
                        return;
                    }
                    response.setContentType("application/x-msdownload");                
                    response.setHeader(HttpHeaders.CONTENT_LENGTH, "" + resourceInGrid.contentLength());
                    response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + resourceInGrid.getFilename());
                    IOUtils.copy(resourceInGrid.getInputStream(), response.getOutputStream());
                }
                
            } catch (IOException | IllegalStateException ex) {
                response.setStatus(HttpStatus.INTERNAL_SERVER_ERROR.value());
            }
        } else {
            response.setStatus(HttpStatus.NOT_FOUND.value());
        }        
    }


    @DeleteMapping("/recording/delete")
    public ResponseEntity<JResponse<String>> deleteByFilename(@RequestParam String filename) {
        // This local response is the JSON body wrapper, and it shadows the servlet response field
        // inside this method.
        JResponse<String> response = new JResponse<>();
        
        try {
            this.fsFileService.deleteByFilename(filename);
            response.setData("Delete successful!");
        } catch (Exception ex) {
            // Any exception from the service becomes a 500 whose error list carries the
            // exception's message.
            response.getErrors().add(ex.getMessage());
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(response);
        }
        return ResponseEntity.status(HttpStatus.OK).body(response);
    }

    @GetMapping("/recording/{protocol}")
    public ResponseEntity<Optional<JFsFile>> getRecording(@PathVariable String protocol) {
        // Always answers 200, even for a missing recording, which comes back as an empty Optional.
        // The same value is tried as both filename and linked id.
        return ResponseEntity.status(HttpStatus.OK).body(this.fsFileService.findByFilenameOrMetadataCdrsLinkedid(protocol, protocol));
    }

    @GetMapping("/recordings")
    public ResponseEntity<Page<JFsFile>> getRecordings(@RequestParam(value = "page", required = false, defaultValue = "0") Integer page,
            @RequestParam(value = "dir", required = false, defaultValue = "DESC") String dir,
            @RequestParam(value = "initialDate", required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ") Date initialDate,
            @RequestParam(value = "finalDate", required = false) @DateTimeFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ") Date finalDate,
            @RequestParam(value = "src", required = false) String src,
            @RequestParam(value = "dst", required = false) String dst,
            @RequestParam(value = "linkedid", required = false) String linkedid,
            @RequestParam(value = "pageSize", defaultValue = "20", required = false) Integer pageSize,
            @RequestParam(value = "tags", required = false) String[] tags,
            @RequestParam(value = "types", required = false) String[] types,
            @RequestParam(value = "tracked", required = false, defaultValue = "0") Integer tracked,
            Authentication authentication) {

        // Default Values
        if ((linkedid == null || linkedid.isEmpty())) {
            // Date defaults apply only when no linked id is given; with a linked id, absent dates
            // stay null. A missing start becomes today's midnight. A given start has its seconds
            // set to zero with milliseconds kept, so 10:15:42.300 becomes 10:15:00.300.
            if (initialDate == null) {
                initialDate = new DateTime().withTimeAtStartOfDay().toDate();
            } else {
                initialDate = new DateTime(initialDate).secondOfMinute().setCopy(0).toDate();
            }

            if (finalDate == null) {
                // A missing end becomes the last millisecond of today, 23:59:59.999. A given end
                // has its seconds set to 59, so 10:20:05.000 becomes 10:20:59.000 and covers the
                // whole minute.
                finalDate = new DateTime().plusDays(1).withTimeAtStartOfDay().minusMillis(1).toDate();
            } else {
                finalDate = new DateTime(finalDate).secondOfMinute().setCopy(59).toDate();
            }
        }

        // All eight keys are put even when their values are null, such as an absent src or tags.
        // The file service gets the whole map, along with the caller's authentication and the
        // paging and sort values.
        Map<Integer, Object> criteria = new HashMap<>();

        criteria.put(AFsFilesCriteria.METADATA_CDRS_CALLDATE_GT, initialDate);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_CALLDATE_LT, finalDate);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_SRC_EQ, src);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_DST_EQ, dst);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_LINKEDID_EQ, linkedid);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TAGS_IN, tags);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TYPES_IN, types);
        // tracked always has a value here, 0 by default.
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TRACKED_EQ, tracked);

        return ResponseEntity.status(HttpStatus.OK).body(this.fsFileService.findAllByCriteria(criteria, authentication, dir, page, pageSize));
    }

    @GetMapping("/recordings/reload")
    public void doPendentTracker() {
        this.trackerService.doPendentTracker();
    }

}
