/*
 * Maps the GridFS file documents of the fs bucket through Spring Data MongoDB, so code can query
 * recordings and change the call metadata stored with them. The mapper fills id, filename, length,
 * chunk size and upload date from the stored document. Only metadata has a setter, so it is the
 * one part code here can replace before saving the document back.
 */
package com.obroro.apphost.record.entity;

import java.util.Date;

import org.bson.types.ObjectId;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * A GridFS file document (bucket fs) with the call metadata stored beside the recording.
 */
@Document(collection = "fs.files")
public class JFsFile {

    @Id
    private ObjectId id;

    private String filename;

    private long length;

    private int chunkSize;

    private Date uploadDate;

    private JMetadata metadata;

    public ObjectId getId() {
        return id;
    }

    public String getFilename() {
        return filename;
    }

    public long getLength() {
        return length;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    public JMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(JMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public String toString() {
        return "JFsFile{" + "id=" + id + ", filename=" + filename + ", length=" + length + ", uploadDate=" + uploadDate
                + ", metadata=" + metadata + '}';
    }

}
