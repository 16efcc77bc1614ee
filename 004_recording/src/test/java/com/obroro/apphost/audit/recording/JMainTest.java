/*
 * Runs the recording audit through JMain.main on real files in the spool directory. Each test
 * writes CDR json files and ffmpeg-made GSM recordings into the recording folder, runs JMain, and
 * asserts where each file was moved and what reached GridFS. Every file the tests create carries a
 * per-instance prefix, so tearDown removes only those when the spool already existed, and the
 * whole spool otherwise. runJMain clears JMongoService's singleton before each run, which lets one
 * test run JMain twice.
 */
package com.obroro.apphost.audit.recording;

import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.obroro.apphost.audit.recording.service.JMongoService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.hosts.JMongoStandIn;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the audit as JMain does, on the spool path the code names, against the MongoDB stand-in.
 */
class JMainTest {

    private static final File SPOOL = new File("/var/spool/asterisk");
    private static final File RECORDING = new File(SPOOL, "recording");
    /**
     * Every test call's start date falls on this folder's day, so all archived copies land here.
     */
    private static final File DAY = new File(SPOOL, "storage-rec/2024/03/05");

    /**
     * nanoTime makes the prefix distinct per test instance, which is what tearDown filters on.
     */
    private final String prefix = "test-" + System.nanoTime() + "-";
    private boolean spoolExisted;

    @BeforeEach
    void setUp() throws Exception {
        // This is recorded before mkdirs, which would otherwise create the spool and hide that it
        // was missing.
        spoolExisted = SPOOL.exists();
        RECORDING.mkdirs();
    }

    @AfterEach
    void tearDown() throws Exception {
        if (!spoolExisted) {
            FileUtils.deleteDirectory(SPOOL);
            return;
        }
        // The matches are collected first and deleted after the walk's stream is closed.
        List<File> made = new ArrayList<>();
        try (Stream<java.nio.file.Path> paths = Files.walk(SPOOL.toPath())) {
            paths.map(java.nio.file.Path::toFile).filter(f -> f.getName().startsWith(prefix)).forEach(made::add);
        }
        made.forEach(File::delete);
    }

    @Test
    void sortsUnansweredAndArchivesAnsweredCalls() throws Exception {
        // Only this test starts the server; the other test relies on nothing listening on that
        // port.
        JMongoStandIn mongo = new JMongoStandIn(JMongoStandIn.PORT);
        mongo.start();
        try {
            String json = "{\"linkedId\":\"1709643600.1\",\"dateStart\":\"2024-03-05 10:00:00\","
                    + "\"dateAnswer\":\"2024-03-05 10:00:02\",\"dateEnd\":\"2024-03-05 10:00:05\",\"source\":\"2001\","
                    + "\"destination\":\"3001\",\"ticketType\":\"ORIGINATED\",\"duration\":5,\"disposition\":\"ANSWER\"}";
            call("a", json);
            // This call uses cdr_-prefixed keys and type ENTRADA, which the audit uploads as
            // RECEIVED.
            call("b", "{\"cdr_start\":\"2024-03-05 11:00:00\",\"cdr_src\":\"2002\",\"cdr_dst\":\"3002\","
                    + "\"cdr_type\":\"ENTRADA\",\"cdr_duration\":3,\"cdr_disposition\":\"ANSWER\"}");
            // NO ANSWER sends the call to no-answer with no upload.
            call("c", "{\"dateStart\":\"2024-03-05 12:00:00\",\"source\":\"2003\",\"ticketType\":\"ORIGINATED\","
                    + "\"disposition\":\"NO ANSWER\"}");
            File note = new File(RECORDING, prefix + "note.txt");
            Files.writeString(note.toPath(), "not a call");

            runJMain();

            // A file that is not a call is left where it was.
            assertTrue(note.exists());
            assertTrue(new File(SPOOL, "no-answer/" + prefix + "c.json").exists());
            assertTrue(new File(SPOOL, "no-answer/" + prefix + "c.gsm").exists());
            for (String name : new String[]{"a", "b"}) {
                for (String ext : new String[]{".gsm", ".json", ".mp3"}) {
                    assertTrue(new File(SPOOL, "tracked/" + prefix + name + ext).exists(), name + ext);
                    assertFalse(new File(RECORDING, prefix + name + ext).exists(), name + ext);
                }
                assertTrue(new File(DAY, prefix + name + ".mp3").length() > 0);
                assertTrue(new File(DAY, prefix + name + ".json").exists());
            }

            try (MongoClient client = client()) {
                GridFSBucket bucket = GridFSBuckets.create(client.getDatabase("recording"));
                GridFSFile file = bucket.find(new Document("filename", prefix + "a")).first();
                Document metadata = file.getMetadata();
                Document cdr = metadata.getList("cdrs", Document.class).get(0);
                assertEquals("2001", cdr.getString("src"));
                assertEquals("ORIGINATED", cdr.getString("type"));
                assertEquals("2024-03-05 10:00:00", cdr.getString("dateStart"));
                assertEquals(false, metadata.getBoolean("cut"));
                // The duration comes from the 3 s tone, so it falls between 2 and 4, not the 5
                // written in the json.
                assertTrue(metadata.getLong("duration") >= 2 && metadata.getLong("duration") <= 4);
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                bucket.downloadToStream(file.getObjectId(), content);
                // The uploaded GridFS content equals the call's json bytes.
                assertArrayEquals(json.getBytes(StandardCharsets.UTF_8), content.toByteArray());
                assertEquals("RECEIVED", bucket.find(new Document("filename", prefix + "b")).first()
                        .getMetadata().getList("cdrs", Document.class).get(0).getString("type"));

                // The same call delivered again is not uploaded twice; only its storage-rec copy is rebuilt.
                FileUtils.copyFileToDirectory(new File(SPOOL, "tracked/" + prefix + "a.json"), RECORDING);
                // Both mp3 copies are removed, so a non-empty archived mp3 after the rerun shows
                // it was produced again.
                new File(SPOOL, "tracked/" + prefix + "a.mp3").delete();
                new File(DAY, prefix + "a.mp3").delete();
                runJMain();
                assertTrue(new File(DAY, prefix + "a.mp3").length() > 0);
                // Still one GridFS file with this name after the second run.
                assertEquals(1, bucket.find(new Document("filename", prefix + "a")).into(new ArrayList<>()).size());
            }
        } finally {
            mongo.stop();
        }
    }

    @Test
    void answeredCallGoesToErrorWhenMongoIsDown() throws Exception {
        // No server is started here, so the upload of this answered call fails.
        call("d", "{\"dateStart\":\"2024-03-05 13:00:00\",\"source\":\"2004\",\"ticketType\":\"ORIGINATED\","
                + "\"disposition\":\"ANSWER\"}");

        runJMain();

        // A failed upload moves the json and gsm to error, not to tracked.
        assertTrue(new File(SPOOL, "error/" + prefix + "d.json").exists());
        assertTrue(new File(SPOOL, "error/" + prefix + "d.gsm").exists());
        assertFalse(new File(SPOOL, "tracked/" + prefix + "d.json").exists());
        assertFalse(new File(RECORDING, prefix + "d.json").exists());
    }

    /** Writes name.json and a 3 s name.gsm made by ffmpeg into the recording folder. */
    private void call(String name, String json) throws Exception {
        Files.writeString(new File(RECORDING, prefix + name + ".json").toPath(), json);
        // ffmpeg must be on the PATH. It writes a 440 Hz, 3 s tone as mono 8 kHz GSM, with its
        // errors shown in the test output.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "sine=frequency=440:duration=3", "-ar", "8000", "-ac", "1", "-c:a", "libgsm",
                new File(RECORDING, prefix + name + ".gsm").getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
    }

    /** JMain runs once per process and closes its client; each run here starts a fresh one, as a new process does. */
    private static void runJMain() throws Exception {
        // The static field instance is cleared by reflection so the next run builds a new client.
        Field instance = JMongoService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JMain.main(new String[0]);
    }

    private static MongoClient client() {
        // The credentials are JMongoStandIn's constants for the recording database's server.
        return new MongoClient(new ServerAddress("localhost", JMongoStandIn.PORT),
                MongoCredential.createCredential(JMongoStandIn.USER, JMongoStandIn.DATABASE,
                        JMongoStandIn.PASSWORD.toCharArray()), MongoClientOptions.builder().build());
    }
}
