/*
 * Serves call recordings over REST under /api/v1. It looks up recordings, searches them page by
 * page, streams byte ranges, sends single and zipped downloads, emails time-limited download
 * links, deletes recordings and starts tracker reprocessing. Each recording is found by a value
 * that may be its filename or its linked id. Its bytes come from one of three places: a .gsm file
 * in the large-rec directory when the metadata marks it cut; otherwise a .mp3 in a storage-rec
 * subdirectory named after the first CDR's start day; otherwise the GridFS resource. Emailed links
 * carry "recording/email" encrypted by the shared encryptor, and downloadByEmail decrypts that
 * text and checks the stored token's expiry. The download endpoints write their headers, status
 * and bytes straight to the injected response instead of returning a body.
 */
package com.obroro.apphost.record.api.v1;

import com.obroro.apphost.record.criteria.AFsFilesCriteria;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JPublicAccessToken;
import com.obroro.apphost.record.services.IFileService;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.IPublicAccessTokenService;
import com.obroro.apphost.record.services.ITrackerService;
import com.obroro.apphost.record.utils.JCalendarUtil;
import com.obroro.apphost.record.utils.JMongoStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR;
import static org.springframework.http.HttpStatus.NOT_FOUND;
import static org.springframework.http.HttpStatus.OK;

@RestController
@RequestMapping("/api/v1")
public class JRecordingController {

    private final Logger LOGGER = LoggerFactory.getLogger(JRecordingController.class);
    /**
     * Shared by sendFileToEmail, which encrypts link text, and downloadByEmail, which decrypts it.
     * Both depend on the password and output type set in the constructor, so changing either makes
     * links already sent undecryptable.
     */
    private final StandardPBEStringEncryptor ENCRYPTOR = new StandardPBEStringEncryptor();
    /**
     * Looks up recordings and their GridFS resources, reads partial streams, deletes recordings
     * and sends link emails.
     */
    @Autowired
    private IFsFileService fsFileService;
    @Autowired
    private ITrackerService trackerService;
    /**
     * Stores the download tokens, keyed by email address, and produces their random values.
     */
    @Autowired
    private IPublicAccessTokenService publicAccessTokenService;
    /**
     * Target of the download endpoints, which set the content type, headers and status here and
     * copy bytes into its output stream.
     */
    @Autowired
    private HttpServletResponse response;
    @Autowired
    private IFileService fileService;

    /**
     * Turns a CDR start date into the dated subdirectory path, as zero-padded year, month and day
     * joined by slashes. Every caller formats with a clone, because SimpleDateFormat keeps mutable
     * state and this instance is shared by concurrent requests.
     */
    private SimpleDateFormat formatPath;

    public JRecordingController() {
        ENCRYPTOR.setPassword("CHANGE_ME_ENCRYPTOR_PASSWORD");
        // Hex output uses only 0-9 and a-f, so the ciphertext contains no '/' and fits as a single
        // path segment in the download URL built by sendFileToEmail.
        ENCRYPTOR.setStringOutputType("hexadecimal");
        this.formatPath = new SimpleDateFormat("yyyy/MM/dd");
    }

    /**
     * Resolves name inside baseDir and refuses any result outside it. Both paths are made absolute
     * and normalized before comparing. For example, base "/data/rec" with name "../x.mp3"
     * normalizes to "/data/x.mp3", which does not start with "/data/rec", so the method throws.
     * Path.startsWith compares whole name elements, so "/data/recX" does not count as inside
     * "/data/rec". The file is not checked for existence; callers call exists() or open it.
     */
    private static File fileIn(final String baseDir, final String name) throws FileNotFoundException {
        try {
            final Path base = new File(baseDir).toPath().toAbsolutePath().normalize();
            final File file = new File(baseDir, name);
            if (!file.toPath().toAbsolutePath().normalize().startsWith(base)) {
                throw new FileNotFoundException(name);
            }
            return file;
        } catch (InvalidPathException ex) {
            throw new FileNotFoundException(name);
        }
    }

    /**
     * Returns the service's count as the body, always with status 200.
     */
    @GetMapping("/recording/remaining")
    public ResponseEntity<Integer> getRemainingHours() {
        return ResponseEntity.status(OK).body(fileService.getRemainingHours());
    }

    /**
     * Answers an audio Range request with 206 Partial Content. The body runs from the requested
     * start offset to the end of the recording.
     */
    @GetMapping("/recording/{protocol}/stream")
    public ResponseEntity<byte[]> getStream(@PathVariable final String protocol, @RequestHeader(value = HttpHeaders.RANGE) final String rangeString) {
        // Keeps only the start of the range. For example, "bytes=1000-1999" becomes "1000-1999",
        // split gives "1000", so rangeInit is 1000, and the requested end is ignored. A
        // non-numeric start throws NumberFormatException, which this method does not catch.
        long rangeInit = Long.valueOf(rangeString.replace("bytes=", "").split("-")[0]);
        final Optional<JFsFile> optionalFsFile = fsFileService.findByFilenameOrMetadataCdrsLinkedid(
                protocol, protocol);

        HttpHeaders headers = new HttpHeaders();
        try {
            // The first CDR's start date chooses the dated folder. The shared formatter is cloned
            // before formatting.
            String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(((JCdr) optionalFsFile.get().getMetadata().getCdrs().get(0)).getDateStart()));
            String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
            // The file name is the request value plus ".mp3", confined to the dated folder by
            // fileIn. A name that escapes the folder ends in the 404 branch below.
            File fileMp3 = fileIn(recordPathStr, protocol + ".mp3");

            if (fileMp3.exists()) {
                byte[] resourceInByteArray = FileUtils.readFileToByteArray(fileMp3);
                // Clamps the start before the int cast, so copyOfRange never goes past the end.
                // For a 5000-byte file, a start of 1000 yields bytes 1000..4999 (4000 bytes); a
                // start of 9000 is clamped to 5000 and yields an empty array.
                resourceInByteArray = Arrays.copyOfRange(resourceInByteArray, (int) Math.min(rangeInit, resourceInByteArray.length), resourceInByteArray.length);
                headers.add(HttpHeaders.CONTENT_TYPE, "audio/mpeg");
                headers.add(HttpHeaders.CONTENT_LENGTH, "" + resourceInByteArray.length);
                headers.add(HttpHeaders.ACCEPT_RANGES, "bytes");
                // Uses the unclamped start and the full file size. For the 5000-byte example with
                // a start of 1000, this gives "bytes 1000-4999/5000".
                headers.add(HttpHeaders.CONTENT_RANGE, "bytes " + rangeInit + "-" + (rangeInit + resourceInByteArray.length - 1L) + "/" + fileMp3.length());

                return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT)
                        .headers(headers).body(resourceInByteArray);
            } else {
                // With no local mp3, the service reads from rangeInit onward out of Mongo. The
                // returned metadata length gives the total size after the slash in Content-Range.
                JMongoStream partialResourceByName = fsFileService.getStreamMongo(protocol, rangeInit);
                headers.add(HttpHeaders.CONTENT_TYPE, "audio/mpeg");
                headers.add(HttpHeaders.CONTENT_LENGTH, "" + partialResourceByName.getResource().length);
                headers.add(HttpHeaders.ACCEPT_RANGES, "bytes");
                headers.add(HttpHeaders.CONTENT_RANGE, "bytes " + rangeInit + "-" + (rangeInit + partialResourceByName.getResource().length - 1L) + "/" + partialResourceByName.getMetadata().getLength());

                return ResponseEntity.status(HttpStatus.PARTIAL_CONTENT)
                        .headers(headers).body(partialResourceByName.getResource());
            }
        } catch (FileNotFoundException ex) {
            return ResponseEntity.status(HttpStatus.NOT_FOUND).headers(headers).body(null);
        } catch (IOException ex) {
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).headers(headers).body(null);
        }
    }

    /**
     * Emails a download link for the recording. targetEmail and hostAddress have no annotation, so
     * Spring binds them from request parameters of the same name.
     */
    @PostMapping("/recording/{recordingName}/send-download-link")
    public ResponseEntity<?> sendFileToEmail(@PathVariable String recordingName, String targetEmail, String hostAddress) throws MessagingException, UnsupportedEncodingException {

        try {
            // The plaintext is "recordingName/targetEmail". downloadByEmail splits it at the first
            // '/' to recover both parts, and the ciphertext becomes the final segment of the
            // emailed URL.
            String encryptEmail = ENCRYPTOR.encrypt(recordingName + "/" + targetEmail);
            // Tokens are looked up by email address, so each address has at most one token
            // whatever the recording.
            Optional<JPublicAccessToken> find = publicAccessTokenService.findById(targetEmail);

            JPublicAccessToken token;
            if (find.isPresent()) {
                token = find.get();
                // An existing token keeps its value and gets a new expiry 604800000 ms from now,
                // which is 7 × 24 × 3600 × 1000 ms, or seven days.
                token.setExpirationDate(new Date(new Date().getTime() + 604800000L));
            } else {
                // A new token gets a value from getRandomHexString(25) and an expiry seven
                // calendar days ahead. Values are regenerated until none is already stored, so
                // each stored value is distinct.
                do {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DAY_OF_MONTH, 7);
                    token = new JPublicAccessToken(targetEmail, publicAccessTokenService.getRandomHexString(25), false, cal.getTime());

                } while (publicAccessTokenService.findByValue(token.getValue()).isPresent());
            }

            // The token is saved before the recording is checked, so it is created or extended
            // even when the response below is 404.
            publicAccessTokenService.save(token);

            if (fsFileService.findByFilenameOrMetadataCdrsLinkedid(recordingName, recordingName).isPresent()) {

                // hostAddress is concatenated exactly as given, so it must end with its own
                // separator. For example, "H/" with recording "abc" and ciphertext "9f" gives
                // "H/abc/download/9f", which matches the downloadByEmail mapping when H points at
                // the recording path.
                String url = hostAddress + recordingName + "/download/" + encryptEmail;

                fsFileService.sendFileToEmail(targetEmail, url);

                return ResponseEntity.status(OK).build();

            } else {

                return ResponseEntity.status(NOT_FOUND).build();

            }
        } catch (MessagingException ex) {

            // A mail failure returns 500 with the exception object as the response body.
            return ResponseEntity.status(INTERNAL_SERVER_ERROR).body(ex);

        }
    }

    /**
     * Sends one recording as an attachment. The GridFS resource must exist even when the bytes end
     * up coming from a local file.
     */
    @GetMapping("/recording/{protocol}/download")
    public void downloadByProtocol(@PathVariable final String protocol) {
        final Optional<JFsFile> optionalFsFile = fsFileService.findByFilenameOrMetadataCdrsLinkedid(
                protocol, protocol);
        InputStream targetStream;
        try {
            final GridFsResource resourceInGrid = fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(
                    protocol, protocol);
            if (resourceInGrid != null) {
                // Every later file name uses the GridFS filename rather than the request value, so
                // a request by linked id still finds the file named after the stored recording.
                final String asteriskProtocol = resourceInGrid.getFilename();
                // Cut recordings are served as .gsm from the large-rec directory. Content-Length
                // is taken from available() on the freshly opened stream.
                if (optionalFsFile.get().getMetadata().isCut()) {
                    targetStream = new FileInputStream(fileIn("/var/spool/asterisk/large-rec/", asteriskProtocol + ".gsm"));
                    response.setContentType("application/x-msdownload");
                    response.setHeader("Content-Length", "" + targetStream.available());
                    response.setHeader("Content-Disposition", "attachment; filename=" + asteriskProtocol + ".gsm");
                    IOUtils.copy(targetStream, response.getOutputStream());
                } else {
                    // Otherwise the dated .mp3 is tried first, and its length comes from
                    // File.length().
                    String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(((JCdr) optionalFsFile.get().getMetadata().getCdrs().get(0)).getDateStart()));
                    String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                    File fileMp3 = fileIn(recordPathStr, asteriskProtocol + ".mp3");
                    if (fileMp3.exists()) {
                        targetStream = new FileInputStream(fileMp3);
                        response.setContentType("application/x-msdownload");
                        response.setHeader("Content-Length", "" + fileMp3.length());
                        response.setHeader("Content-Disposition", "attachment; filename=" + asteriskProtocol + ".mp3");
                        IOUtils.copy(targetStream, response.getOutputStream());
                    } else {
                        // Falls back to the GridFS bytes. Failures while copying them get their
                        // own 500 here, so they do not reach the outer handlers.
                        try {
                            response.setContentType("application/x-msdownload");
                            response.setHeader("Content-Length", "" + resourceInGrid.contentLength());
                            response.setHeader("Content-Disposition", "attachment; filename=" + resourceInGrid.getFilename());
                            IOUtils.copy(resourceInGrid.getInputStream(), response.getOutputStream());
                        } catch (IOException | IllegalStateException ex) {
                            response.setStatus(INTERNAL_SERVER_ERROR.value());
                        }
                    }
                }
            } else {
                response.setStatus(NOT_FOUND.value());
            }

        } catch (FileNotFoundException ex) {
            response.setStatus(INTERNAL_SERVER_ERROR.value());
        } catch (IOException ex) {
            response.setStatus(INTERNAL_SERVER_ERROR.value());
            java.util.logging.Logger.getLogger(JRecordingController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Downloads several recordings as one zip, or one recording directly. The body is a JSON array
     * of filenames or linked ids.
     */
    @PostMapping("/recording/download")
    public void downloadByProtocols(@RequestBody final String[] protocolVector) {

        // More than one entry produces a zip. Otherwise protocolVector[0] is read, so an empty
        // array throws ArrayIndexOutOfBoundsException.
        if (protocolVector.length > 1) {
            try {
                // Lets scripts from another origin read Content-Disposition, and with it the zip
                // file name, under CORS.
                response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
                response.setHeader("Content-Disposition", "attachment; filename=" + "ultrarec-files.zip");
                // The zip is written straight into the response stream, one entry per request
                // value, in request order.
                final ZipOutputStream zipOutputStream = new ZipOutputStream(response.getOutputStream());
                InputStream targetStream;
                for (String protocol : protocolVector) {
                    Optional<JFsFile> optionalFsFile = fsFileService.findByFilenameOrMetadataCdrsLinkedid(protocol, protocol);

                    // Each entry comes from the same three-way source choice as a single download.
                    // Entry names are built from the request value plus ".gsm" or ".mp3".
                    if (optionalFsFile.get().getMetadata().isCut()) {
                        targetStream = new FileInputStream(fileIn("/var/spool/asterisk/large-rec/", protocol + ".gsm"));
                        final ZipEntry zipEntry = new ZipEntry(protocol + ".gsm");
                        // The entry size is declared from available() on the newly opened file
                        // stream, before its bytes are copied.
                        zipEntry.setSize(targetStream.available());
                        zipOutputStream.putNextEntry(zipEntry);
                        IOUtils.copy(targetStream, zipOutputStream);
                        zipOutputStream.closeEntry();
                    } else {
                        String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(((JCdr) optionalFsFile.get().getMetadata().getCdrs().get(0)).getDateStart()));
                        String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                        File fileMp3 = fileIn(recordPathStr, protocol + ".mp3");
                        if (fileMp3.exists()) {
                            targetStream = new FileInputStream(fileMp3);
                            final ZipEntry zipEntry = new ZipEntry(protocol + ".mp3");
                            zipEntry.setSize(targetStream.available());
                            zipOutputStream.putNextEntry(zipEntry);
                            IOUtils.copy(targetStream, zipOutputStream);
                            zipOutputStream.closeEntry();
                        } else {
                            // With no local mp3, the entry is filled from GridFS and its size
                            // comes from the resource's contentLength().
                            final GridFsResource resourceInGrid = fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(
                                    protocol, protocol);
                            final ZipEntry zipEntry = new ZipEntry(protocol + ".mp3");
                            zipEntry.setSize(resourceInGrid.contentLength());
                            zipOutputStream.putNextEntry(zipEntry);
                            IOUtils.copy(resourceInGrid.getInputStream(), zipOutputStream);
                            zipOutputStream.closeEntry();
                        }
                    }
                }

                // finish() writes the zip central directory. The archive cannot be opened without
                // it, so it must run after the last closeEntry().
                zipOutputStream.finish();
                zipOutputStream.close();

            } catch (IOException | IllegalStateException ex) {
                System.out.println(ex);
                response.setStatus(INTERNAL_SERVER_ERROR.value());
            }
        } else {
            // A single value: cut recordings are wrapped in a one-entry zip named after the value,
            // and others are sent as a raw .mp3.
            final Optional<JFsFile> optionalFsFile = fsFileService.findByFilenameOrMetadataCdrsLinkedid(
                    protocolVector[0], protocolVector[0]);

            if (optionalFsFile.isPresent()) {
                if (optionalFsFile.get().getMetadata().isCut()) {
                    try {
                        response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
                        // The zip is named after the request value, for example "abc.zip" holding
                        // "abc.gsm".
                        response.setHeader("Content-Disposition", "attachment; filename=" + protocolVector[0] + ".zip");
                        final ZipOutputStream zipOutputStream = new ZipOutputStream(response.getOutputStream());

                        InputStream targetStream	 = new FileInputStream(fileIn("/var/spool/asterisk/large-rec/", protocolVector[0] + ".gsm"));
                        final ZipEntry zipEntry = new ZipEntry(protocolVector[0] + ".gsm");
                        zipEntry.setSize(targetStream.available());
                        zipOutputStream.putNextEntry(zipEntry);
                        IOUtils.copy(targetStream, zipOutputStream);
                        zipOutputStream.closeEntry();

                        zipOutputStream.finish();
                        zipOutputStream.close();
                    } catch (FileNotFoundException ex) {
                        response.setStatus(NOT_FOUND.value());
                    } catch (IOException ex) {
                        response.setStatus(INTERNAL_SERVER_ERROR.value());
                    }
                } else {
                    try {
                        String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(((JCdr) optionalFsFile.get().getMetadata().getCdrs().get(0)).getDateStart()));
                        String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                        File fileMp3 = fileIn(recordPathStr, protocolVector[0] + ".mp3");
                        // Not cut: the local .mp3 is sent unzipped, with its size from
                        // File.length().
                        if (fileMp3.exists()) {
                            InputStream targetStream	 = new FileInputStream(fileMp3);
                            response.setContentType("application/x-msdownload");
                            response.setHeader("Content-Length", "" + fileMp3.length());
                            response.setHeader("Content-Disposition", "attachment; filename=" + protocolVector[0] + ".mp3");
                            IOUtils.copy(targetStream, response.getOutputStream());
                        } else {
                            // Without a local file the GridFS resource is used, and a null
                            // resource gives 404.
                            final GridFsResource resourceInGrid = fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(
                                    protocolVector[0], protocolVector[0]);
                            if (resourceInGrid != null) {
                                try {
                                    response.setContentType("application/x-msdownload");
                                    response.setHeader("Content-Length", "" + resourceInGrid.contentLength());
                                    response.setHeader("Access-Control-Expose-Headers", "Content-Disposition");
                                    response.setHeader("Content-Disposition", "attachment; filename=" + protocolVector[0] + ".mp3");
                                    IOUtils.copy(resourceInGrid.getInputStream(), response.getOutputStream());
                                } catch (IOException | IllegalStateException ex) {
                                    System.out.println(ex);
                                    response.setStatus(INTERNAL_SERVER_ERROR.value());
                                }
                            } else {
                                response.setStatus(NOT_FOUND.value());
                            }
                        }
                    } catch (FileNotFoundException ex) {
                        response.setStatus(INTERNAL_SERVER_ERROR.value());
                    } catch (IOException ex) {
                        response.setStatus(INTERNAL_SERVER_ERROR.value());
                        java.util.logging.Logger.getLogger(JRecordingController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                response.setStatus(NOT_FOUND.value());
            }
        }
    }

    /**
     * Serves the link emailed by sendFileToEmail. The last segment is the ciphertext, whatever the
     * variable is called, and the ".+" pattern keeps the whole segment, dots included.
     */
    @GetMapping("/recording/{protocol}/download/{email:.+}")
    public void downloadByEmail(@PathVariable final String protocol, @PathVariable final String email) {
        final String[] link = ENCRYPTOR.decrypt(email).split("/", 2);
        // A token is looked up only when the decrypted text has both parts and its recording
        // equals the one in the path, so a link made for one recording cannot fetch another.
        final Optional<JPublicAccessToken> optionalToken = link.length == 2 && link[0].equals(protocol)
                ? publicAccessTokenService.findById(link[1]) : Optional.empty();
        if (optionalToken.isPresent()) {
            final JPublicAccessToken token = optionalToken.get();
            // The expiry must be strictly later than now. When it has passed, nothing is written
            // and no status is set, so the response keeps its default.
            if (token.getExpirationDate().after(new Date())) {
                final Optional<JFsFile> optionalFsFile = fsFileService.findByFilenameOrMetadataCdrsLinkedid(
                        protocol, protocol);
                if (optionalFsFile.isPresent()) {
                    try {
                        // Same source order as downloadByProtocol: .gsm when cut, then the dated
                        // .mp3, then GridFS. Here the names come from the path value rather than
                        // the GridFS filename.
                        if (optionalFsFile.get().getMetadata().isCut()) {
                            InputStream targetStream = new FileInputStream(fileIn("/var/spool/asterisk/large-rec/", protocol + ".gsm"));
                            response.setContentType("application/x-msdownload");
                            response.setHeader("Content-Length", "" + targetStream.available());
                            response.setHeader("Content-Disposition", "attachment; filename=" + protocol + ".gsm");
                            IOUtils.copy(targetStream, response.getOutputStream());
                        } else {
                            String dateRecordPath = ((SimpleDateFormat) formatPath.clone()).format(JCalendarUtil.getDate(((JCdr) optionalFsFile.get().getMetadata().getCdrs().get(0)).getDateStart()));
                            String recordPathStr = "/var/spool/asterisk/storage-rec/" + dateRecordPath;
                            File fileMp3 = fileIn(recordPathStr, protocol + ".mp3");
                            if (fileMp3.exists()) {
                                InputStream targetStream = new FileInputStream(fileMp3);
                                response.setContentType("application/x-msdownload");
                                response.setHeader("Content-Length", "" + fileMp3.length());
                                response.setHeader("Content-Disposition", "attachment; filename=" + protocol + ".mp3");
                                IOUtils.copy(targetStream, response.getOutputStream());
                            } else {
                                final GridFsResource resourceInGrid = fsFileService.findResourceByFilenameOrMetadataCdrsLinkedid(
                                        protocol, protocol);
                                response.setContentType("application/x-msdownload");
                                response.setHeader("Content-Length", "" + resourceInGrid.contentLength());
                                // The GridFS filename gets ".mp3" appended for the attachment
                                // name.
                                response.setHeader("Content-Disposition", "attachment; filename=" + resourceInGrid.getFilename() + ".mp3");
                                IOUtils.copy(resourceInGrid.getInputStream(), response.getOutputStream());
                            }
                        }
                    } catch (IOException | IllegalStateException ex) {
                        response.setStatus(INTERNAL_SERVER_ERROR.value());
                    }
                } else {
                    response.setStatus(NOT_FOUND.value());
                }
            }
        } else {
            response.setStatus(NOT_FOUND.value());
        }
    }

    /**
     * Deletes each listed filename in order through the service. A repeated name just repeats the
     * call, and the response is 200 with no body.
     */
    @DeleteMapping("/recording")
    public ResponseEntity<List<String>> deleteRecording(@RequestParam String[] filenames) {
        for (String filename : filenames) {
            fsFileService.deleteByFilename(filename);
        }
        return ResponseEntity.status(OK).build();
    }

    /**
     * Returns the Optional itself as the body, with status 200 even when nothing matches.
     */
    @GetMapping("/recording/{protocol}")
    public ResponseEntity<Optional<JFsFile>> getRecording(@PathVariable String protocol) {
        return ResponseEntity.status(OK).body(
                fsFileService.findByFilenameOrMetadataCdrsLinkedid(protocol, protocol)
        );
    }

    /**
     * Pages through recordings filtered by date range, participant, ramal, linked id, tags, types
     * and tracked flag. Sorting follows dir, or the id when isOrderById is set.
     */
    @GetMapping("/recordings")
    public ResponseEntity<Page<JFsFile>> getRecordings(
            @RequestParam(value = "page", required = false, defaultValue = "0") Integer page,
            @RequestParam(value = "dir", required = false, defaultValue = "DESC") String dir,
            @RequestParam(value = "initialDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date initialDate,
            @RequestParam(value = "finalDate", required = false) @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date finalDate,
            @RequestParam(value = "participant", required = false) String participant,
            @RequestParam(value = "ramal", required = false) String ramal,
            @RequestParam(value = "linkedid", required = false) String linkedid,
            @RequestParam(value = "pageSize", defaultValue = "20", required = false) Integer pageSize,
            @RequestParam(value = "tags", required = false) String[] tags,
            @RequestParam(value = "types", required = false) String[] types,
            @RequestParam(value = "tracked", required = false, defaultValue = "0") Integer tracked,
            @RequestParam(value = "isOrderById", required = false, defaultValue = "false") Boolean isOrderById,
            Authentication authentication) {

        Date iDate = null;
        Date fDate = null;
        // The request dates are used only when both are present; a single date on its own is
        // ignored.
        if (initialDate != null && finalDate != null) {
            iDate = initialDate;
            fDate = finalDate;
        } else {
            // With no linked id and no ordering by id, a default window applies. It starts at
            // midnight on the day of the last stored record, or today when there is none, and ends
            // at 23:59:59 today. For example, a last record three days ago gives a window covering
            // those three days through the end of today. Otherwise both bounds stay null.
            if ((linkedid == null || linkedid.isEmpty()) && !isOrderById) {
                Calendar date = Calendar.getInstance();
                Date dateFromLastRecord = fsFileService.readDateFromLastRecord();
                if (dateFromLastRecord != null) {
                    date.setTime(dateFromLastRecord);
                }
                date.set(Calendar.HOUR_OF_DAY, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                iDate = date.getTime();
                // The end is taken from a fresh calendar, so it always falls on the current day,
                // whatever the last record's date.
                date = Calendar.getInstance();
                date.set(Calendar.HOUR_OF_DAY, 23);
                date.set(Calendar.MINUTE, 59);
                date.set(Calendar.SECOND, 59);
                fDate = date.getTime();
            }
        }

        // Each filter goes in under its criteria constant, including null values for filters that
        // were not given. The service reads the map together with the caller's authentication, the
        // sort direction and the paging values.
        Map<Integer, Object> criteria = new HashMap<>();
        criteria.put(AFsFilesCriteria.METADATA_CDRS_CALLDATE_GT, iDate);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_CALLDATE_LT, fDate);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_PARTICIPANT_EQ, participant);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_RAMAL_EQ, ramal);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_LINKEDID_EQ, linkedid);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TAGS_IN, tags);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TYPES_IN, types);
        criteria.put(AFsFilesCriteria.METADATA_CDRS_TRACKED_EQ, tracked);

        return ResponseEntity.status(OK).body(fsFileService.findAllByCriteria(criteria, authentication, dir, page, pageSize, isOrderById));
    }

    /**
     * Reruns the tracker over a time range.
     */
    @GetMapping("/recordings/reload")
    public void doPendentTracker(
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date initialDate,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date finalDate) {

        // Zeroes the seconds of both bounds, so 10:15:42 becomes 10:15:00.
        trackerService.doPendentTracker(DateUtils.setSeconds(initialDate, 0), DateUtils.setSeconds(finalDate, 0));

    }

    /**
     * Reprocesses tags over a time range.
     */
    @GetMapping("/recordings/tagReprocess")
    public void doTagReprocess(
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date initialDate,
            @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) Date finalDate) {

            // The bounds are truncated to the minute in the same way as in doPendentTracker.
            trackerService.doTagReprocess(
                    DateUtils.setSeconds(initialDate, 0),
                    DateUtils.setSeconds(finalDate, 0)
            );

    }

}
