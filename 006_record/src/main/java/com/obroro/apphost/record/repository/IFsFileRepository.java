/*
 * Spring Data derives each Mongo query from its method name. Or matches either filename or a
 * record linkedid inside metadata.cdrs, Between bounds uploadDate, and IsNull picks files whose
 * record linkedid is null or absent.
 */
package com.obroro.apphost.record.repository;

import com.obroro.apphost.record.entity.JFsFile;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.bson.types.ObjectId;
import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface IFsFileRepository extends MongoRepository<JFsFile, ObjectId> {
    
    Optional<JFsFile> findByFilenameOrMetadataCdrsLinkedid(String filename, String linkedid);
    
    List<JFsFile> findAllByFilenameOrMetadataCdrsLinkedid(String filename, String linkedid);
    
    List<JFsFile> findByMetadataCdrsLinkedidIsNullAndUploadDateBetween(Date dateStart, Date dateEnd);
    
    List<JFsFile> findAllByUploadDateBetween(Date dateStart, Date dateEnd);
    
    Integer countByFilename(String filename);

}
