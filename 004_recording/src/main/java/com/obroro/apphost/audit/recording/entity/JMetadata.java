/*
 * Serializable holder pairing a list of JCdr entries with a cut flag; other code fills and reads
 * it through getters and setters.
 */
package com.obroro.apphost.audit.recording.entity;

import java.io.Serializable;
import java.util.List;

public class JMetadata implements Serializable {
    private List<JCdr> cdrs;
    private boolean cut;

    public JMetadata() {
    }

    /**
     * Keeps the caller's list reference rather than a copy, and leaves cut false.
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

    @Override
    public String toString() {
        // A null list prints as "null".
        return "JMetadata{" + "cdrs=" + cdrs + ", cut=" + cut + '}';
    }

}
