/*
 * Bundles the call records tied to one stored file with a cut flag and a duration.
 * IFsFileService.save takes it alongside the file, and repository lookups reach linkedid through
 * its cdrs list.
 */
package com.obroro.apphost.record.entity;

import java.io.Serializable;
import java.util.List;

public class JMetadata implements Serializable {

    private List<JCdr> cdrs;
    private boolean cut;
    private Long duration;

    public JMetadata() {
    }

    /**
     * Only the record list is set; cut stays false and duration stays null.
     */
    public JMetadata(List<JCdr> listCdr) {
        this.cdrs = listCdr;
    }

    public List<JCdr> getCdrs() {
        return cdrs;
    }

    public void setCdrs(List<JCdr> cdrs) {
        this.cdrs = cdrs;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "JMetadata{"
                + "cdrs=" + cdrs
                + ", cut=" + cut
                + ", duration=" + duration
                + '}';
    }

}
