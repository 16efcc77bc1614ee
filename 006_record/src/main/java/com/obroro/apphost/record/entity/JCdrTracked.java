/*
 * Serializable holder that pairs a list of JCdr entries with a list of error messages; the GridFS
 * service stores it as an audio file's metadata.
 */
package com.obroro.apphost.record.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JCdrTracked implements Serializable {

  private List<String> errors;

  private List<JCdr> cdrs;

  public JCdrTracked() {
  }

  public JCdrTracked(List<String> errors, List<JCdr> listCdr) {
    this.errors = errors;
    this.cdrs = listCdr;
  }

  /**
   * Starts with an empty error list, whereas the two-argument constructor keeps whatever list it
   * is given, even null.
   */
  public JCdrTracked(List<JCdr> listCdr) {
    this.cdrs = listCdr;
    this.errors =  new ArrayList<>();
  }

  public List<JCdr> getCdrs() {
    return cdrs;
  }

  public void setCdrs(List<JCdr> cdrs) {
    this.cdrs = cdrs;
  }

  public List<String> getErrors() {
    return errors;
  }

  public void setErrors(List<String> errors) {
    this.errors = errors;
  }

}
