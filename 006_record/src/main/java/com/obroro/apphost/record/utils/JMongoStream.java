/*
 * Pairs a GridFS file's metadata with a byte slice of its content, as built by the partial read in
 * the GridFS service.
 */
package com.obroro.apphost.record.utils;

import com.mongodb.client.gridfs.model.GridFSFile;

public class JMongoStream {

  private GridFSFile metadata;
  private byte[] resource;

  /**
   * The array may be empty when the read offset passed the end of the file.
   */
  public JMongoStream(GridFSFile metadata, byte[] resource) {
    this.metadata = metadata;
    this.resource = resource;
  }

  public GridFSFile getMetadata() {
    return metadata;
  }

  public void setMetadata(GridFSFile metadata) {
    this.metadata = metadata;
  }

  public byte[] getResource() {
    return resource;
  }

  public void setResource(byte[] resource) {
    this.resource = resource;
  }

}
