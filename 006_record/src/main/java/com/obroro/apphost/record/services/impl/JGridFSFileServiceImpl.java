/*
 * Stores call audio in MongoDB GridFS and serves it back. Lookups run GridFsTemplate queries on
 * either the filename or a linkedid inside the stored JCdrTracked metadata, and content is then
 * read through the GridFSBucket by the found file's object id. Inserting first reads an '.mp3'
 * beside the given path. When that file is missing, it converts a '.gsm' copy with an external
 * ffmpeg process, or stores the original '.gsm' if no MP3 appears.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.utils.JMongoStream;
import com.obroro.apphost.record.entity.JCdrTracked;
import com.obroro.apphost.record.services.IGridFsFileService;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.data.mongodb.gridfs.GridFsTemplate;
import org.springframework.stereotype.Service;

@Service
public class JGridFSFileServiceImpl implements IGridFsFileService  {

    private final Logger LOGGER = LoggerFactory.getLogger(JGridFSFileServiceImpl.class);

    @Autowired
    private GridFsTemplate gridFsTemplate;

    @Autowired
    private GridFSBucket getGridFsBucket;

    /**
     * Returns null when no file has this name; the open download stream goes into the resource, so
     * whoever reads the resource must close it.
     */
    public GridFsResource getFullResourceByName(String name){
        GridFSFile file = gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
        GridFsResource resource = null;
        if (file != null) {
            GridFSDownloadStream downloadStream = getGridFsBucket.openDownloadStream(file.getObjectId());
            resource = new GridFsResource(file, downloadStream);
        }
        return resource;
    }

    public GridFsResource getFullResourceByProtocol(String protocol){
        // Matches files whose metadata has any cdrs entry with this linkedid, the shape written
        // when insertAudioResource passes a JCdrTracked as metadata.
        GridFSFile file = gridFsTemplate.findOne(Query.query(Criteria.where("metadata.cdrs.linkedid").is(protocol)));
        if (file != null) {
            GridFSDownloadStream downloadStream = getGridFsBucket.openDownloadStream(file.getObjectId());
            GridFsResource resource = new GridFsResource(file, downloadStream);
            return resource;
        }
        return null;
    }

    // Reads at most one chunk of the file, starting after the skipped bytes.
    public JMongoStream getPartialResourceByName(String name, long offset) {
        // Null means no file has this name; a found file with nothing left after the offset gives
        // an empty array instead.
        GridFSFile file = gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
        if (file == null) {
            return null;
        }
        GridFSDownloadStream downloadStream ;
        downloadStream = getGridFsBucket.openDownloadStream(file.getObjectId());
        // The buffer holds one chunk's worth of bytes, but because reading starts at the offset
        // the slice can span two stored chunks.
        byte[] resourceInByteArray = new byte[downloadStream.getGridFSFile().getChunkSize()];
        downloadStream.skip(offset);

        Integer byteReaded;
        int pos = 0;
        // Reads one byte at a time until end of file or a full buffer; with a chunk size of 4 and
        // 10 bytes left it returns 4 bytes, and with 2 left it reads 2, meets -1 and trims to
        // length 2.
        do{
            byteReaded = downloadStream.read();
            if (byteReaded != -1) {
                resourceInByteArray[pos=pos] = Byte.valueOf(byteReaded.byteValue());
                pos++;
            }else{
                // Trimming happens only at end of file, so a full-length array means more data may
                // follow.
                resourceInByteArray = Arrays.copyOfRange(resourceInByteArray, 0 , pos);
            }
        }while (byteReaded != -1 && pos < downloadStream.getGridFSFile().getChunkSize() );

        downloadStream.close();
        return new JMongoStream(file, resourceInByteArray);
    }

    public GridFSFile getOneMetadataByName(String name) {
        return gridFsTemplate.findOne(Query.query(Criteria.where("filename").is(name)));
    }

    public GridFSFile getOneMetadataByProtocol(String protocol) {
        return gridFsTemplate.findOne(Query.query(Criteria.where("metadata.cdrs.linkedid").is(protocol)));
    }

    public void delete(String name) {
        // Removes every file with this filename and does nothing when none match.
        gridFsTemplate.delete(Query.query(Criteria.where("filename").is(name)));
    }

    /**
     * Returns true only if a store returned an id. The conversion path runs only when the '.mp3'
     * cannot be opened; an exception thrown by the store itself propagates instead.
     */
    public boolean insertAudioResource(String filename, JCdrTracked cdrTracked, String resourcePath){
        boolean insertResult = false;
        FileInputStream inputstream = null;
        try {
            inputstream = new FileInputStream(resourcePath + ".mp3");
            // cdrTracked becomes the file's metadata, which is what the linkedid lookups query
            // later.
            ObjectId store = gridFsTemplate.store(inputstream, filename, "audio/mp3", cdrTracked);
            if (store != null) {
                insertResult = true;
            }
        } catch ( FileNotFoundException ex) {
            insertResult = lastTryConvertionGSMToMP3AndSaveOnMongo(resourcePath, filename, cdrTracked);
        } finally {
            if (inputstream != null) {
                try {
                    inputstream.close();
                } catch (IOException ex) {
                    // A close failure is only logged, so the insert result is still returned.
                    LOGGER.warn("N\u00e3o foi poss\u00edvel fechar o arquivo de \u00e1udio.", ex);
                }
            }
        }

        return insertResult;
    }

    /**
     * Needs resourcePath + '.gsm' to exist and ffmpeg on the PATH. It copies the GSM into the temp
     * directory, converts the copy to MP3 there and stores the MP3. If no MP3 file shows up, it
     * stores the original GSM as audio/gsm. IO and interruption failures are logged and reported
     * as false.
     */
    private boolean lastTryConvertionGSMToMP3AndSaveOnMongo(String resourcePath, String filename, JCdrTracked cdrTracked) {
        boolean result = false;
        File source = new File(resourcePath + ".gsm");

        if(source.exists()){

            try {

                // The copy places the ffmpeg input in the same temp directory as its output.
                final File tempDest = File.createTempFile(filename, ".gsm");
                FileUtils.copyFile(source, tempDest);

                String absolutePath = tempDest.getAbsolutePath();
                // Cuts the path at the last separator to get the directory, e.g. /tmp/rec12345.gsm
                // gives /tmp.
                String tempFilePath = absolutePath.substring(0, absolutePath.lastIndexOf(File.separator));

                // -y lets ffmpeg overwrite a leftover MP3 of the same name; stderr is merged into
                // stdout and both go to this JVM's own output, so no pipe has to be drained while
                // waiting.
                final Process process = new ProcessBuilder("ffmpeg", "-y", "-i", absolutePath, "-acodec", "libmp3lame", tempFilePath + "/" + filename + ".mp3")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                // Blocks until ffmpeg exits; only exit code 0 moves on to storing.
                int waitFor = process.waitFor();

                if(waitFor == 0){
                    FileInputStream newInputStream = null;
                    try {
                        // This path must match the ffmpeg output argument exactly.
                        newInputStream = new FileInputStream(tempFilePath + "/" + filename + ".mp3");
                        ObjectId objectId = gridFsTemplate.store(newInputStream, filename, "audio/mp3", cdrTracked);
                        if (objectId != null) {
                            LOGGER.info("Arquivo '" + filename + ".gsm' convertido para '.mp3' e salvo no Mongo.");
                            result = true;
                        } else {
                            LOGGER.error("Arquivo '" + filename + ".gsm' convertido para '.mp3' mas ocorreu um problema no momento de salvar o registro no Mongo.");
                        }
                    } catch (FileNotFoundException ex) {
                        // Conversion produced no file: store the original '.gsm' instead
                        try {
                            newInputStream = new FileInputStream(source.getAbsolutePath());
                            // Stores the original source, not the temp copy, labelled audio/gsm so
                            // that readers can tell the format.
                            ObjectId objectId = gridFsTemplate.store(newInputStream, filename, "audio/gsm", cdrTracked);
                            if (objectId != null) {
                                LOGGER.info("Arquivo '" + filename + ".gsm' salvo diretamente no banco pois n\u00e3o foi poss\u00edvel realizar a convers\u00e3o para 'mp3'." );
                                result = true;
                            } else {
                                LOGGER.error("Arquivo '" + filename + ".gsm' n\u00e3o foi poss\u00edvel realizar a convers\u00e3o para 'mp3'e ocorreu um problema ao tentar inserir o arquivo '.gsm.' no Mongo.", ex);
                            }
                        } catch (FileNotFoundException e) {
                            LOGGER.error("Arquivo '" + filename + ".gsm' n\u00e3o encontrado, nada ser\u00e1 salvo no Mongo." , e);
                        }
                    }finally {
                        // Closes whichever stream was opened last and removes the temp MP3 and GSM
                        // copy, whether or not storing succeeded.
                        try {
                            if (newInputStream != null) {
                                newInputStream.close();
                            }
                        } catch (IOException ex) {
                            LOGGER.error("Erro ao fechar InputStream.");
                        }
                        try {
                            Files.deleteIfExists(Paths.get(tempFilePath + "/" + filename + ".mp3"));
                            Files.deleteIfExists(Paths.get(tempDest.getAbsolutePath()));
                        } catch (IOException ex) {
                            LOGGER.info("Falha ao tentar apagar arquivos tempor\u00e1rios.", ex);
                        }
                    }
                }else{
                    LOGGER.error("Falha durante tentativa de convers\u00e3o do arquivo " + filename);
                }
            } catch (IOException e) {
                // Covers the copy, creating the temp file and starting ffmpeg.
                LOGGER.error("Falha durante processo de convers\u00e3o para '.mp3'. Grava\u00e7\u00e3o no mongo n\u00e3o ser\u00e1 realizada." , e);
            } catch (InterruptedException e) {
                LOGGER.error("Falha durante tentativa de convers\u00e3o do arquivo " + filename, e);
            }
        }else{
            LOGGER.error("Arquivo '" + filename + ".gsm' n\u00e3o encontrado, nada ser\u00e1 salvo no Mongo.");
        }
        return result;
    }

}
