/*
 * Contract for recording-file work: finding files under a path by extension or name, reporting
 * remaining hours and used storage percentage, turning File lists into JFile entities, and binding
 * a JCdrAsterisk to a JCdr.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.entity.JCdr;
import com.obroro.apphost.record.entity.JCdrAsterisk;
import com.obroro.apphost.record.entity.JFile;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

public interface IFileService {

    List<File> findAllByPathAndExtensions(final Path path, List<String> extensions);

    List<File> findAllByPathAndFilename(final Path path, final String filename);

    Integer getRemainingHours();

    Double getUsedStoragePercent(); 

    List<JFile> convertToJFileList(List<File> recordingFiles);

    JCdr bindCdrAsteriskToCdr(JCdrAsterisk cdrAsterisk);
}
