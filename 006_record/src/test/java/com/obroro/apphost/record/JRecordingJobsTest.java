/*
 * Exercises the recording module end to end. It fakes finished calls by writing GSM audio into the
 * Asterisk spool with ffmpeg and calling the JEndCall and license AGI scripts. It runs the
 * tracker, which turns spool files into MP3s stored in GridFS with CDR metadata, and then drives
 * the recordings, cleanup and backup HTTP APIs and the e-mail alerts. Every recording gets a
 * unique linked id from id, so tests do not collide. Most tests remove the recordings they stored
 * before ending.
 */
package com.obroro.apphost.record;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.services.IFsFileService;
import com.obroro.apphost.record.services.ITrackerService;
import com.obroro.apphost.record.services.impl.JBackupExportServiceImpl;
import com.obroro.apphost.record.services.impl.JEmailAlertService;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipInputStream;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;

import stubs.hosts.JAsteriskAgiCaller;

/**
 * The recording jobs of 006: the AGI scripts through the Asterisk stand-in's AGI caller, the
 * tracker, and the recordings API on recordings made here (ffmpeg, GridFS on the MongoDB
 * stand-in, e-mail through GreenMail).
 */
class JRecordingJobsTest extends ARecordTest {

    /**
     * Spool directory where the AGI, the tracker and store keep <linkedid>.gsm and
     * <linkedid>.json.
     */
    private static final Path SPOOL = Paths.get("/var/spool/asterisk/recording");
    /**
     * Second-precision local time, the format of every CDR date string the tests send or parse.
     */
    private static final SimpleDateFormat CDR_DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Package prefix prepended to an AGI class name to form the script the caller requests,
     * optionally followed by a query string.
     */
    private static final String AGI = "com.obroro.apphost.record.asterisk.agi.";

    @Autowired
    private IFsFileService fsFileService;

    @Autowired
    private ITrackerService trackerService;

    @Autowired
    private JBackupExportServiceImpl backupExport;

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private JEmailAlertService emailAlertService;

    private static String id(String prefix) {
        // nanoTime makes each id distinct within a run: the prefix trk followed by the current
        // nanosecond count.
        return prefix + System.nanoTime();
    }

    private static void gsm(Path file) throws Exception {
        Files.createDirectories(file.getParent());
        // Builds a 3 s, 440 Hz, mono, 8 kHz GSM file from ffmpeg's lavfi sine source. inheritIO
        // shows ffmpeg's errors, and exit code 0 is required.
        Process p = new ProcessBuilder("ffmpeg", "-hide_banner", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=3", "-ar", "8000", "-ac", "1", "-c:a", "gsm", file.toString())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private static Path storageMp3(String linkedid, Date start) {
        // Expected MP3 location: storage-rec, then the start date as yyyy/MM/dd, then
        // <linkedid>.mp3. The date must therefore be the one the CDR was stored with.
        return Paths.get("/var/spool/asterisk/storage-rec", new SimpleDateFormat("yyyy/MM/dd").format(start), linkedid + ".mp3");
    }

    /** A recording stored as the tracker stores one: spool gsm and json, then IFsFileService.save. */
    private Date store(String linkedid, String src, String dst) throws Exception {
        // A start one minute ago serves as both the CDR date and the date folder the MP3 lands in;
        // store returns it for storageMp3.
        Date start = new Date(System.currentTimeMillis() - 60000);
        gsm(SPOOL.resolve(linkedid + ".gsm"));
        Files.writeString(SPOOL.resolve(linkedid + ".json"), "{\"linkedId\":\"" + linkedid + "\"}");
        JCdr cdr = new JCdr(linkedid, start.getTime());
        cdr.setSrc(src);
        cdr.setDst(dst);
        cdr.setType("ORIGINATED");
        cdr.setDisposition("ANSWER");
        cdr.setDateStart(CDR_DATE.format(start));
        List<JCdr> cdrs = new ArrayList<>();
        cdrs.add(cdr);
        // save gets the spool mp3 path next to the gsm and json just written, as the tracker
        // would. The three spool files are then deleted so tracker and cleanup runs in other tests
        // do not pick them up.
        fsFileService.save(SPOOL.resolve(linkedid + ".mp3").toFile(), new JMetadata(cdrs));
        for (String ext : new String[] {".gsm", ".json", ".mp3"}) {
            Files.deleteIfExists(SPOOL.resolve(linkedid + ext));
        }
        return start;
    }

    private JAsteriskAgiCaller endCall(String linkedid, String dialStatus) {
        // Sets the channel and CDR variables of an outbound call that started 65 s ago, was
        // answered 5 s in and lasted 60 s. Only DIALSTATUS differs between the answered and the
        // missed cases.
        Date start = new Date(System.currentTimeMillis() - 65000);
        return new JAsteriskAgiCaller("127.0.0.1", 4572)
                .setVariable("CDR(start)", CDR_DATE.format(start))
                .setVariable("CDR(answer)", CDR_DATE.format(new Date(start.getTime() + 5000)))
                .setVariable("CDR(end)", CDR_DATE.format(new Date(start.getTime() + 65000)))
                .setVariable("CHANNEL(linkedid)", linkedid)
                .setVariable("TYPE_CALL", "SAIDA")
                .setVariable("CDR(clid)", "\"1001\" <1001>")
                .setVariable("CALLERID(name)", "1001")
                .setVariable("CDR(dst)", "033334444")
                .setVariable("CDR(dcontext)", "outbound")
                .setVariable("CDR(src)", "pbx-e")
                .setVariable("PEER", "voip-e")
                .setVariable("CDR(duration)", "60")
                .setVariable("DIALSTATUS", dialStatus);
    }

    @Test
    void agiLicenceGateRefusesWithTheRefusingLicenceService() throws Exception {
        String linkedid = id("lic");
        // The license check gets a call with one call already in the recording group and must
        // refuse it. Both refusal messages must appear, and neither MixMonitor nor a DIAL variable
        // may appear, so the call is neither recorded nor dialled.
        List<String> commands = new JAsteriskAgiCaller("127.0.0.1", 4572)
                .setVariable("CDR(src)", "pbx-x").setVariable("CHANNEL(linkedid)", linkedid).setVariable("EXTEN", "033334444")
                .setVariable("GROUP_COUNT(recording)", "1")
                .call(AGI + "JVerifyLicenses?context=outbound");
        String all = String.join("\n", commands);
        assertTrue(all.contains("Fora do range de licencas"), all);
        assertTrue(all.contains("Licença não encontrada"), all);
        assertFalse(all.contains("MixMonitor"), all);
        // Both quoting styles of SET VARIABLE are checked, so the result does not depend on how
        // the caller writes the variable name.
        assertFalse(all.contains("SET VARIABLE DIAL") || all.contains("SET VARIABLE \"DIAL\""), all);
    }

    @Test
    void agiEndCallStoresAnsweredAndDropsUnanswered() throws Exception {
        String answered = id("end");
        // An answered call must leave <linkedid>.json in the spool holding the destination, and
        // must send a CDR with that linked id to cdr_asterisk.
        endCall(answered, "ANSWER").call(AGI + "JEndCall");
        Path json = SPOOL.resolve(answered + ".json");
        assertTrue(Files.exists(json));
        assertTrue(Files.readString(json).contains("\"destination\":\"033334444\""));
        assertTrue(CDR.getReceived("cdr_asterisk").stream().anyMatch(c -> String.valueOf(c).contains(answered)));
        Files.delete(json);

        String missed = id("miss");
        // For NOANSWER, the spool gsm made here must be deleted and no CDR may be posted.
        gsm(SPOOL.resolve(missed + ".gsm"));
        endCall(missed, "NOANSWER").call(AGI + "JEndCall");
        assertFalse(Files.exists(SPOOL.resolve(missed + ".gsm")));
        assertTrue(CDR.getReceived("cdr_asterisk").stream().noneMatch(c -> String.valueOf(c).contains(missed)));
    }

    @Test
    void trackerTurnsSpoolIntoMp3AndGridFsMatchedWithPbxCdr() throws Exception {
        String linkedid = id("trk");
        gsm(SPOOL.resolve(linkedid + ".gsm"));
        endCall(linkedid, "ANSWER").call(AGI + "JEndCall");
        // The PBX CDR posted next shares its start and answer time with this call but has a
        // different linked id and lacks the destination's leading 0. The tracker must still match
        // the recording to it.
        Date start = new Date(System.currentTimeMillis() - 65000);
        String pbxCdr = "{\"linkedId\":\"pbx-" + linkedid + "\",\"dateStart\":\"" + CDR_DATE.format(start) + "\",\"dateAnswer\":\""
                + CDR_DATE.format(start) + "\",\"source\":\"1001\",\"destination\":\"33334444\",\"ticketType\":\"ORIGINATED\",\"duration\":60,\"disposition\":\"ANSWER\"}";
        HttpResponse<String> posted = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + CDR.getPort() + "/cdr/api/v1/cdr_pbx"))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(pbxCdr)).build(),
                HttpResponse.BodyHandlers.ofString());
        // Integer division keeps only the status class, so any 2xx passes; 201 / 100 * 100 = 200.
        assertEquals(200, posted.statusCode() / 100 * 100);

        // No wait follows this call: the test expects doTracker to have finished its work when it
        // returns.
        trackerService.doTracker();

        // After tracking, the file's first CDR must be the PBX one tagged recepcao. The MP3 must
        // sit in the date folder of that CDR's start, the spool pair must be gone, and a CDR
        // marked sync=true must have been sent.
        JFsFile stored = fsFileService.findByFilenameOrMetadataCdrsLinkedid(linkedid, linkedid).orElseThrow();
        assertEquals("pbx-" + linkedid, stored.getMetadata().getCdrs().get(0).getLinkedid());
        assertEquals("recepcao", stored.getMetadata().getCdrs().get(0).getUserTagList().get(0).getName());
        Path mp3 = Paths.get("/var/spool/asterisk/storage-rec",
                new SimpleDateFormat("yyyy/MM/dd").format(CDR_DATE.parse(stored.getMetadata().getCdrs().get(0).getDateStart())), linkedid + ".mp3");
        assertTrue(Files.size(mp3) > 1000);
        assertFalse(Files.exists(SPOOL.resolve(linkedid + ".gsm")));
        assertFalse(Files.exists(SPOOL.resolve(linkedid + ".json")));
        assertTrue(CDR.getReceived("cdr_asterisk").stream().anyMatch(c -> String.valueOf(c).contains(linkedid) && String.valueOf(c).contains("sync=true")));

        String t = login("admin@hotel.example");
        String from = "2000-01-01T00:00:00.000Z";
        String to = "2100-01-01T00:00:00.000Z";
        // reload and tagReprocess only need to answer 200 for a range wide enough to cover any
        // recording.
        assertEquals(200, call("GET", "/recordings/reload?initialDate=" + from + "&finalDate=" + to, t, null).statusCode());
        assertEquals(200, call("GET", "/recordings/tagReprocess?initialDate=" + from + "&finalDate=" + to, t, null).statusCode());
        fsFileService.deleteByFilename(linkedid);
    }

    @Test
    void pendingTrackerAttachesOnlyThePbxCdrOfTheCall() throws Exception {
        String linkedid = id("pnd");
        gsm(SPOOL.resolve(linkedid + ".gsm"));
        // Destination 047771111 matches the first PBX CDR posted below (47771111) but not the
        // second, which has the same answer time and ends in 2222.
        endCall(linkedid, "ANSWER").setVariable("CDR(dst)", "047771111").call(AGI + "JEndCall");
        // This first tracker run happens before any PBX CDR has been posted, so it has nothing to
        // match the call with.
        trackerService.doTracker();
        String answered = CDR_DATE.format(new Date(System.currentTimeMillis() - 60000));
        for (String[] pbx : new String[][] {{"pbx-", "47771111"}, {"other-", "47772222"}}) {
            String cdr = "{\"linkedId\":\"" + pbx[0] + linkedid + "\",\"dateStart\":\"" + answered + "\",\"dateAnswer\":\"" + answered
                    + "\",\"source\":\"1001\",\"destination\":\"" + pbx[1] + "\",\"ticketType\":\"ORIGINATED\",\"duration\":60}";
            http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + CDR.getPort() + "/cdr/api/v1/cdr_pbx"))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(cdr)).build(),
                    HttpResponse.BodyHandlers.ofString());
        }

        // The pending tracker scans from 2 minutes ago to 1 minute ahead and must attach only the
        // pbx- CDR, leaving exactly one CDR in the metadata.
        trackerService.doPendentTracker(new Date(System.currentTimeMillis() - 120000), new Date(System.currentTimeMillis() + 60000));

        List<JCdr> cdrs = fsFileService.findByFilenameOrMetadataCdrsLinkedid(linkedid, linkedid).orElseThrow().getMetadata().getCdrs();
        assertEquals(1, cdrs.size());
        assertEquals("pbx-" + linkedid, cdrs.get(0).getLinkedid());
        fsFileService.deleteByFilename(linkedid);
    }

    @Test
    void recordingsSearchByRoleAndGet() throws Exception {
        String own = id("own");
        String other = id("oth");
        store(own, "1001", "033334444");
        store(other, "1777", "033335555");
        try {
            String admin = login("admin@hotel.example");
            String ramal = login("ramal@hotel.example");
            String q = "/recordings?isOrderById=true&pageSize=200&participant=";
            // Participant 03333 matches both destinations. The admin sees both recordings, while
            // the ramal login sees only own, whose source is 1001.
            JsonNode all = json(call("GET", q + "03333", admin, null));
            assertTrue(all.toString().contains(own) && all.toString().contains(other));
            JsonNode mine = json(call("GET", q + "03333", ramal, null));
            assertTrue(mine.toString().contains(own));
            assertFalse(mine.toString().contains(other));
            assertEquals(1, json(call("GET", "/recordings?linkedid=" + own, admin, null)).get("totalElements").asInt());
            assertEquals(own, json(call("GET", "/recording/" + own, admin, null)).get("filename").asText());
            // remaining answers with a bare number.
            assertTrue(call("GET", "/recording/remaining", admin, null).body().matches("\\d+"));
        } finally {
            fsFileService.deleteByFilename(own);
            fsFileService.deleteByFilename(other);
        }
    }

    @Test
    void recordingsStreamDownloadZipAndDelete() throws Exception {
        String a = id("dla");
        String b = id("dlb");
        Date start = store(a, "1001", "033334444");
        store(b, "1001", "033334445");
        String t = login("admin@hotel.example");
        byte[] mp3 = Files.readAllBytes(storageMp3(a, start));

        // A Range request from byte 100, sent without an Authorization header, must get 206 and
        // the rest of the file. For a 5000-byte MP3 that means Content-Range bytes 100-4999/5000
        // and a 4900-byte body.
        HttpResponse<byte[]> part = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/recording/" + a + "/stream"))
                .header("Range", "bytes=100-").build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(206, part.statusCode());
        assertEquals("bytes 100-" + (mp3.length - 1) + "/" + mp3.length, part.headers().firstValue("Content-Range").orElse(""));
        assertEquals(mp3.length - 100, part.body().length);

        HttpResponse<byte[]> one = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/recording/" + a + "/download"))
                .header("Authorization", "Bearer " + t).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, one.statusCode());
        assertArrayEquals(mp3, one.body());

        // Bulk download posts a JSON array of filenames and must get a zip whose entries are
        // <name>.mp3, in the order requested.
        HttpResponse<byte[]> zip = http.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/api/v1/recording/download"))
                .header("Authorization", "Bearer " + t).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString("[\"" + a + "\",\"" + b + "\"]")).build(), HttpResponse.BodyHandlers.ofByteArray());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.body()))) {
            for (java.util.zip.ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.add(e.getName());
            }
        }
        assertEquals(List.of(a + ".mp3", b + ".mp3"), entries);

        assertEquals(200, call("DELETE", "/recording?filenames=" + a + "&filenames=" + b, t, null).statusCode());
        // After deletion, the single-recording endpoint answers with the literal body null, and
        // the MP3 is gone from storage.
        assertEquals("null", call("GET", "/recording/" + a, t, null).body());
        assertFalse(Files.exists(storageMp3(a, start)));
    }

    @Test
    void downloadLinkByEmail() throws Exception {
        String rec = id("lnk");
        Date start = store(rec, "1001", "033334444");
        String other = id("lnk");
        store(other, "1001", "033334444");
        try {
            String t = login("admin@hotel.example");
            HttpResponse<String> sent = call("POST", "/recording/" + rec + "/send-download-link?targetEmail=cliente@hotel.example&hostAddress="
                    + "http://localhost:" + port + "/api/v1/recording/", t, null);
            assertEquals(200, sent.statusCode(), sent.body());
            MimeMessage mail = mail("cliente@hotel.example", "link para download");
            Object content = mail.getContent();
            // The mail body may be a Multipart, in which case its first part is read, or plain
            // content.
            String html = content instanceof Multipart ? String.valueOf(((Multipart) content).getBodyPart(0).getContent()) : String.valueOf(content);
            // Takes the first single-quoted href: adding 9 skips the length of <a href=', and the
            // link ends at the next single quote.
            int at = html.indexOf("<a href='") + 9;
            String link = html.substring(at, html.indexOf('\'', at));
            // The link works without a token and must serve the recording's MP3 byte for byte.
            HttpResponse<byte[]> file = http.send(HttpRequest.newBuilder(URI.create(link)).build(), HttpResponse.BodyHandlers.ofByteArray());
            assertEquals(200, file.statusCode(), link);
            assertArrayEquals(Files.readAllBytes(storageMp3(rec, start)), file.body());
            // the link opens its own recording only
            assertEquals(404, http.send(HttpRequest.newBuilder(URI.create(link.replace(rec, other))).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
        } finally {
            fsFileService.deleteByFilename(rec);
            fsFileService.deleteByFilename(other);
        }
    }

    /** The first mail to the address whose subject holds the text, waiting for it. */
    private MimeMessage mail(String to, String subject) throws Exception {
        // The one-element array lets the lambda pass the match out, since a lambda cannot assign a
        // local variable.
        MimeMessage[] found = new MimeMessage[1];
        waitFor(() -> {
            for (MimeMessage m : SMTP.getReceivedMessages()) {
                // Scans every message received so far and compares only the first recipient and
                // whether the subject contains the text.
                if (m.getAllRecipients()[0].toString().equals(to) && m.getSubject().contains(subject)) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls every 200 ms and fails with tempo esgotado once 30 s pass with the condition still
        // false; exceptions thrown by the condition propagate.
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue(System.currentTimeMillis() < end, "tempo esgotado");
            Thread.sleep(200);
        }
    }

    @Test
    void cleanUpJobOnTheQuartzSchedule() throws Exception {
        String t = login("admin@hotel.example");
        String answered = id("cla");
        String missed = id("clm");
        Date start = new Date(System.currentTimeMillis() - 120000);
        gsm(SPOOL.resolve(answered + ".gsm"));
        // Two spool pairs are written directly, without the tracker: one answered call with a full
        // JSON CDR and one NOANSWER call. The cleanup job must store the first and delete both
        // files of the second.
        Files.writeString(SPOOL.resolve(answered + ".json"), "{\"linkedId\":\"" + answered + "\",\"dateStart\":\"" + CDR_DATE.format(start)
                + "\",\"source\":\"1001\",\"destination\":\"033334444\",\"ticketType\":\"ORIGINATED\",\"disposition\":\"ANSWER\",\"duration\":60}");
        gsm(SPOOL.resolve(missed + ".gsm"));
        Files.writeString(SPOOL.resolve(missed + ".json"), "{\"linkedId\":\"" + missed + "\",\"dateStart\":\"" + CDR_DATE.format(start)
                + "\",\"ticketType\":\"ORIGINATED\",\"disposition\":\"NOANSWER\"}");
        try {
            // Enables a daily automatic cleanup at 03:00 with tolerance 0. The test then fires the
            // first job key found in any group instead of waiting for that time.
            assertEquals(200, call("POST", "/config/clean-recording", t, "{\"automaticCleanRecording\":true,\"automaticCleanRecordingType\":\"daily\","
                    + "\"minute\":\"0\",\"hour\":\"3\",\"tolerance\":0}").statusCode());
            scheduler.triggerJob(scheduler.getJobKeys(org.quartz.impl.matchers.GroupMatcher.anyGroup()).iterator().next());
            // Waits until the answered JSON and the missed gsm are gone, then checks that the
            // other two spool files went too.
            waitFor(() -> !Files.exists(SPOOL.resolve(answered + ".json")) && !Files.exists(SPOOL.resolve(missed + ".gsm")));
            assertFalse(Files.exists(SPOOL.resolve(missed + ".json")));
            assertFalse(Files.exists(SPOOL.resolve(answered + ".gsm")));
            JFsFile stored = fsFileService.findByFilenameOrMetadataCdrsLinkedid(answered, answered).orElseThrow();
            assertEquals("1001", stored.getMetadata().getCdrs().get(0).getSrc());
            assertTrue(Files.size(storageMp3(answered, start)) > 1000);
        } finally {
            // Turns the automatic cleanup off again so its job does not fire in later tests.
            call("POST", "/config/clean-recording", t, "{\"automaticCleanRecording\":false}");
            fsFileService.deleteByFilename(answered);
        }
    }

    @Test
    void backupExportImportWithErrorMail() throws Exception {
        String t = login("admin@hotel.example");
        String kept = id("bka");
        String lost = id("bkb");
        String empty = id("bkc");
        String bare = id("bkd");
        Date start = store(kept, "1001", "033334444");
        // A GridFS entry with no bytes and an empty CDR list is stored between the two recordings,
        // so the export also meets an entry without CDRs.
        gridFsTemplate.store(new ByteArrayInputStream(new byte[0]), bare, "json", new JMetadata(new ArrayList<>()));
        store(lost, "1001", "033334445");
        Path folder = Paths.get(System.getProperty("user.home"), ".obroro/backup/recording", new SimpleDateFormat("yyyy/MM/dd").format(start));
        byte[] mp3 = Files.readAllBytes(storageMp3(kept, start));
        try {
            // readFirstElement must be no later than kept's start, which holds when the oldest
            // stored entry is at or before it.
            assertTrue(backupExport.readFirstElement() <= start.getTime());
            // The saved initialDate must read back as the same epoch millis. runAllDay true must
            // be acknowledged while the import status still reports runBackupAllDay false, and
            // runAllDay is then switched off.
            assertEquals(200, call("POST", "/backup/export/initialDate?initialDate=" + start.getTime(), t, null).statusCode());
            assertEquals(String.valueOf(start.getTime()), json(call("GET", "/backup/export/initialDate", t, null)).get("initialDate").asText());
            assertTrue(call("POST", "/backup/export/runAllDay?run=true", t, null).body().contains("RUN BACKUP ALL DAY - true"));
            assertEquals("false", json(call("GET", "/backup/import/status", t, null)).get("runBackupAllDay").asText());
            call("POST", "/backup/export/runAllDay?run=false", t, null);

            // Export runs in the background, so the test polls until running is false. It then
            // expects kept's MP3 copied byte for byte and lost's JSON in the dated backup folder
            // under the user's home.
            assertTrue(call("POST", "/backup/export?initialDate=" + start.getTime(), t, null).body().contains("BACKUP STARTED"));
            waitFor(() -> !json(call("GET", "/backup/export/status", t, null)).get("running").asBoolean());
            assertArrayEquals(mp3, Files.readAllBytes(folder.resolve(kept + ".mp3")));
            assertTrue(Files.readString(folder.resolve(lost + ".json")).contains(lost));

            // Before the import, both recordings are removed from GridFS, lost's backup MP3 is
            // deleted and an empty JSON is added. The import must then restore kept only and send
            // a restore-error mail.
            fsFileService.deleteByFilename(kept);
            fsFileService.deleteByFilename(lost);
            Files.delete(folder.resolve(lost + ".mp3"));
            Files.write(folder.resolve(empty + ".json"), new byte[0]);
            assertTrue(call("POST", "/backup/import?initialDate=" + start.getTime(), t, null).body().contains("BACKUP STARTED"));
            waitFor(() -> !json(call("GET", "/backup/import/status", t, null)).get("running").asBoolean());

            assertTrue(fsFileService.findByFilenameOrMetadataCdrsLinkedid(kept, kept).isPresent());
            assertFalse(fsFileService.findByFilenameOrMetadataCdrsLinkedid(lost, lost).isPresent());
            assertArrayEquals(mp3, Files.readAllBytes(storageMp3(kept, start)));
            assertTrue(mail("admin@hotel.example", "Erro na restauração do backup").getSubject().startsWith("[IPHost Hotel Teste]"));
        } finally {
            // Removes what the test left: kept's GridFS file, the empty entry and the backup
            // files. deleteIfExists tolerates files that are already gone.
            fsFileService.deleteByFilename(kept);
            gridFsTemplate.delete(Query.query(Criteria.where("filename").is(bare)));
            for (String name : new String[] {kept + ".json", kept + ".mp3", lost + ".json", empty + ".json"}) {
                Files.deleteIfExists(folder.resolve(name));
            }
        }
    }

    @Test
    void diskAlertByEmail() throws Exception {
        // Both alert methods are called directly, and a disk-usage mail whose subject starts with
        // the bracketed prefix must then arrive.
        emailAlertService.sendDiskAlert();
        emailAlertService.checkAndSendDiskAlertEmail();
        assertTrue(mail("admin@hotel.example", "Alerta de utilização de disco").getSubject().startsWith("[IPHost Hotel Teste]"));
    }
}
