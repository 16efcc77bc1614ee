/*
 * Contract for recording files kept in Mongo GridFS. It covers lookups by filename or call
 * linkedid, upload-date ranges, filtered pages scoped by the caller's authentication, storing a
 * file with its call metadata, deletion, mailing a file and counting.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JFsFile;
import com.obroro.apphost.record.entity.JMetadata;
import com.obroro.apphost.record.utils.JMongoStream;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.mail.MessagingException;

import org.bson.types.ObjectId;
import org.springframework.data.domain.Page;
import org.springframework.data.mongodb.gridfs.GridFsResource;
import org.springframework.security.core.Authentication;

public interface IFsFileService {

    GridFsResource findResourceByFilenameOrMetadataCdrsLinkedid(String em, String id);

    JMongoStream getStreamMongo(String em, long idResourceFile);

    /**
     * Arguments come as linkedid then fileName, the reverse of the repository method with this
     * name, so match them by position with care.
     */
    Optional<JFsFile> findByFilenameOrMetadataCdrsLinkedid(String linkedid, String fileName);

    List<JFsFile> findByMetadataCdrsLinkedidIsNullAndUploadDateBetween(Date dateStart, Date dateEnd);

    List<JFsFile> findAllByUploadDateBetween(Date dateStart, Date dateEnd);

    Page<JFsFile> findAllByCriteria(Map<Integer, Object> mapFilter, Authentication authZ,
            String sort, Integer page, Integer pageSize, Boolean includeFilenames);

    /**
     * Returns the ObjectId given to the stored file.
     */
    ObjectId save(File file, JMetadata metadata) throws IOException;

    void deleteByFilename(String filename);

    void sendFileToEmail(String fileName, String email) throws MessagingException;

    Date readDateFromLastRecord();

    void deleteByOlder();

    long count();
    
}
