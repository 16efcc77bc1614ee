/*
 * Contract for storing audio files in GridFS and reading them back whole, as one partial slice, or
 * as metadata only, found by filename or by a protocol value held in the metadata.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.utils.JMongoStream;
import com.obroro.apphost.record.entity.JCdrTracked;
import com.mongodb.client.gridfs.model.GridFSFile;

import org.springframework.data.mongodb.gridfs.GridFsResource;

public interface IGridFsFileService {
  public GridFsResource getFullResourceByName(String name);

  public GridFsResource getFullResourceByProtocol(String name);

  /**
   * offset is the number of bytes skipped from the file's start.
   */
  public JMongoStream getPartialResourceByName(String name, long offset);

  public GridFSFile getOneMetadataByName(String name);

  public GridFSFile getOneMetadataByProtocol(String protocol);

  public void delete(String name);

  /**
   * True only when the file was stored.
   */
  boolean insertAudioResource(String filename, JCdrTracked cdrTracked, String resourcePath);
}
