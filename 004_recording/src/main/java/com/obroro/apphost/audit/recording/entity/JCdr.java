/*
 * Serializable bean for one call record. The call date and the duration are nullable Long values;
 * the linked id, type, caller id, source and destination numbers and peers, disposition, and the
 * start, end and answer times are strings. Every field has a getter and a setter. The public
 * no-argument constructor lets a mapper build an empty object and fill it through the setters, and
 * any field that is never set stays null.
 */
package com.obroro.apphost.audit.recording.entity;

import java.io.Serializable;

/**
 * Registro da chamada gravado nos metadados do GridFS (campo cdrs), no formato lido pelo
 * programa de gravação.
 */
public class JCdr implements Serializable {

    /**
     * Boxed Long, so a record with no call date holds null rather than 0; duration behaves the
     * same way.
     */
    private Long calldate;
    private String linkedid;
    private String type;
    private String clid;
    private String src;
    private String dst;
    private String peerSrc;
    private String peerDst;
    private Long duration;
    private String disposition;
    /**
     * The three times are kept as plain strings, not parsed dates, so they hold whatever text the
     * writer put in.
     */
    private String dateStart;
    private String dateEnd;
    private String dateAnswer;

    public JCdr() {
    }

    public Long getCalldate() {
        return calldate;
    }

    public void setCalldate(Long calldate) {
        this.calldate = calldate;
    }

    public String getLinkedid() {
        return linkedid;
    }

    public void setLinkedid(String linkedid) {
        this.linkedid = linkedid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClid() {
        return clid;
    }

    public void setClid(String clid) {
        this.clid = clid;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getDst() {
        return dst;
    }

    public void setDst(String dst) {
        this.dst = dst;
    }

    public String getPeerSrc() {
        return peerSrc;
    }

    public void setPeerSrc(String peerSrc) {
        this.peerSrc = peerSrc;
    }

    public String getPeerDst() {
        return peerDst;
    }

    public void setPeerDst(String peerDst) {
        this.peerDst = peerDst;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public String getDisposition() {
        return disposition;
    }

    public void setDisposition(String disposition) {
        this.disposition = disposition;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDateAnswer() {
        return dateAnswer;
    }

    public void setDateAnswer(String dateAnswer) {
        this.dateAnswer = dateAnswer;
    }
}
