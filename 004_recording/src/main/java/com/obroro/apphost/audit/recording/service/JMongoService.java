/*
 * Wraps one MongoClient to a local server and a GridFS bucket holding recording entries.
 * connectToDatabase must run first, since findByFilename and save use the bucket it sets. save
 * makes sure an mp3 is in the dated storage folder, either by copying it or by converting the gsm
 * with ffmpeg. It then copies the json there and uploads the json as a GridFS file whose metadata
 * carries the CDR, a cut flag and the mp3 duration. The conversion helpers run ffmpeg as a
 * separate process and return a stream over the mp3 it wrote, which createFileMp3 copies and
 * closes.
 */
package com.obroro.apphost.audit.recording.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obroro.apphost.audit.recording.entity.JCdr;
import com.obroro.apphost.audit.recording.utils.IConstants;
import com.mongodb.BasicDBObject;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSUploadOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Header;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.types.ObjectId;

public class JMongoService {

    private static final Logger LOGGER = Logger.getLogger(JMongoService.class.getName());
    /**
     * Created on the first getInstance call and reused after that, including after
     * disconnectToDatabase has closed its client.
     */
    private static JMongoService instance;
    private final MongoClient mongo;

    private MongoDatabase database;
    private GridFSBucket gridFSBucket;

    private JMongoService() {
        // No extra codecs are given, so this is in effect the driver's default registry.
        CodecRegistry codecRegistry = CodecRegistries.fromRegistries(
                CodecRegistries.fromCodecs(),
                MongoClient.getDefaultCodecRegistry()
        );

        mongo = new MongoClient(
                new ServerAddress("localhost", 27001),
                MongoCredential.createCredential("recordingUser", "recording", "<MONGO_PASSWORD>".toCharArray()),
                MongoClientOptions.builder().codecRegistry(codecRegistry).build());
    }

    public static JMongoService getInstance() {
        if (instance == null) {
            instance = new JMongoService();
        }
        return instance;
    }

    public void connectToDatabase(String db) {
        database = mongo.getDatabase(db);
        // GridFSBuckets.create with no name uses the default "fs" bucket.
        gridFSBucket = GridFSBuckets.create(database);
    }

    public void disconnectToDatabase() {
        mongo.close();
    }

    public GridFSFindIterable findByFilename(String filename) {
        // Exact match on the GridFS filename; callers pass the recording's base name without
        // extension.
        BasicDBObject query = new BasicDBObject("filename", filename);
        return gridFSBucket.find(query);
    }

    /**
     * Returns the new GridFS id, or null after an I/O error or interruption, which the caller
     * treats as a failure. Other runtime exceptions reach the caller. fileMp3 is expected to lie
     * in tracked, since the json is looked up there by the same name.
     */
    public ObjectId save(File fileMp3, JCdr cdr, String recordPathStr) {
        try {
            Boolean isLargeRecord = false;
            
            if ( fileMp3.exists() ) {
                FileUtils.copyFile(fileMp3, new File( recordPathStr + File.separator + fileMp3.getName()));
            } else {
                File fileGsm = new File(fileMp3.getPath().replace(".mp3", ".gsm"));
                FileInputStream recordingInputStream;
                // Same size rule as in JAuditService. Here the choice is also recorded as the
                // "cut" flag in the metadata.
                if (fileGsm.length() >= IConstants.MAX_GSM_FILE) {
                    recordingInputStream = cutAndConvertGsmToFile(fileGsm, fileMp3);
                    isLargeRecord = true;
                    File largePath = new File( "/var/spool/asterisk/large-rec/" );
                    largePath.mkdirs();
                    FileUtils.copyFile(fileGsm, new File("/var/spool/asterisk/large-rec/" + fileGsm.getName()));
                } else {
                    recordingInputStream = convertGsmToFile(fileGsm, fileMp3);
                }
                createFileMp3(recordPathStr, fileMp3.getName(), recordingInputStream);
            }
            
            // copia o json de tracked para storage-rec
            File fileJson = new File( "/var/spool/asterisk/tracked" + File.separator + fileMp3.getName().replace(".mp3", ".json"));
            FileUtils.copyFile(fileJson, new File(recordPathStr + File.separator + fileJson.getName()));
            
            // The json content itself becomes the GridFS file body. The CDR and recording data go
            // into the metadata.
            InputStream jsonInputStream = new FileInputStream(fileJson.getAbsolutePath());
            List<Document> list = new ArrayList<>();
            // The CDR is serialized to a JSON string with Jackson and parsed back into a BSON
            // Document, stored as the single element of "cdrs".
            list.add(Document.parse(new ObjectMapper().writeValueAsString(cdr)));
            Document document = new Document();
            document.append("_contentType", "json");
            document.append("cdrs", list);
            document.append("cut", isLargeRecord);
            // Reads the mp3 at the tracked path, which exists at this point either originally or
            // because ffmpeg just wrote it. The value is whole seconds, or -1 if it could not be
            // measured.
            document.append("duration", getDurationMp3File(new FileInputStream(fileMp3.getAbsolutePath())));
            GridFSUploadOptions options = new GridFSUploadOptions().metadata(document);
            // The entry is named after the json with ".json" removed, e.g. "abc.json" becomes
            // "abc", which is the name findByFilename is later given.
            ObjectId id = gridFSBucket.uploadFromStream(fileJson.getName().replace(".json", ""), jsonInputStream, options);
            jsonInputStream.close();
            return id;
        } catch (IOException | InterruptedException ex) {
            LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
            return null;
        }
    }

    /**
     * -y overwrites an existing mp3, and the output is resampled to 44100 Hz at 128 kbit/s. The
     * call returns once ffmpeg exits. If no mp3 exists at that path, opening it throws
     * FileNotFoundException, an IOException.
     */
    public FileInputStream convertGsmToFile(File gsm, File mp3) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(new String[]{"ffmpeg", "-y", "-i", gsm.getAbsolutePath(), "-vn", "-ar", "44100", "-b:a", "128k", mp3.getAbsolutePath()});
        process.waitFor();
        return new FileInputStream(mp3);
    }

    /*
     * grava o stream no arquivo; um erro de E/S é repassado, pois o stream já foi fechado.
     * O stream de entrada é fechado ao fim.
     */
    public void createFileMp3(String recordPath, String recordFilename, InputStream recordInputStream) throws IOException {
        try {
            File fileMp3 = new File(recordPath + File.separator + recordFilename);
            try (OutputStream outstream = new FileOutputStream(fileMp3)) {
                byte[] buffer = new byte[4096];
                int len;
                // read returns -1 at end of stream, which ends the loop; with a 4096-byte buffer
                // it never returns 0.
                while ((len = recordInputStream.read(buffer)) > 0) {
                    outstream.write(buffer, 0, len);
                    outstream.flush();
                }
            }
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Exception na criação do MP3 " + ex.getMessage());
            throw ex;
        } finally {
            try {
                recordInputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Two ffmpeg passes. The first copies the gsm audio without re-encoding and stops the output
     * at MAX_GSM_FILE bytes (-fs), writing a temporary file under /tmp. The second converts that
     * cut file to mp3 like convertGsmToFile. An interruption is rethrown as IOException, so
     * callers handle one exception type.
     */
    public FileInputStream cutAndConvertGsmToFile(File gsm, File mp3) throws IOException {
        if (gsm.exists()) {
            try {
                Process process = Runtime.getRuntime().exec(new String[]{"ffmpeg", "-y", "-i", gsm.getAbsolutePath(), "-acodec", "copy", "-fs", String.valueOf(IConstants.MAX_GSM_FILE), "-vn", "/tmp/cut" + gsm.getName()});
                process.waitFor();
                process = Runtime.getRuntime().exec(new String[]{"ffmpeg", "-y", "-i", "/tmp/cut" + gsm.getName(), "-vn", "-ar", "44100", "-b:a", "128k", mp3.getAbsolutePath()});
                process.waitFor();
                // The temporary cut file is removed only after the second pass has finished.
                new File("/tmp/cut" + gsm.getName()).delete();
                return new FileInputStream(mp3);
            } catch (InterruptedException ex) {
                LOGGER.log(Level.SEVERE, ex.getLocalizedMessage(), ex);
                throw new IOException("Conversion failed");
            }
        } else {
            LOGGER.log(Level.SEVERE, "Arquivo '" + gsm + "' não encontrado, nada será salvo no Mongo.");
            // A missing gsm is reported as IOException. In save() this makes the result null, and
            // in JAuditService it leads to the error folder.
            throw new IOException("File " + gsm + " not found.");
        }
    }    

    /**
     * Estimates the duration from the first MPEG frame header and the file's byte size, not by
     * decoding the whole file. Any failure gives -1, including the case where no frame header is
     * found and using it throws.
     */
    private Long getDurationMp3File(FileInputStream recordingInputStream) {
        try {
            Header header = null;
            Bitstream bitstream = new Bitstream(recordingInputStream);
            try {
                header = bitstream.readFrame(); // Lê o primeiro "frame"(quadro) da música
            } catch (BitstreamException ex) {
                return -1L;
            }
            Long streamSize = 0L;
            try {
                streamSize = recordingInputStream.getChannel().size();
            } catch (IOException ex) {
                return -1L;
            }
            // total_ms is in milliseconds. Dividing by 1000 and truncating gives whole seconds,
            // e.g. 125500 ms gives 125.5 and then 125.
            Float floatTotalms = header.total_ms(streamSize.intValue()) / 1000.0F;
            bitstream.close();
            
            recordingInputStream.close();  // fecha o arquivo aqui para liberar o recurso
            
            return floatTotalms.longValue();
        } catch (Exception e) {
            return -1L;
        }
    }    
}
