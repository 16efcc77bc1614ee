/*
 * Holds one call detail record: call time, linked identifier, caller and destination numbers, peer
 * channels, duration, disposition, start, end and answer times as text, and a list of user tags.
 * Identity rests on linkedid alone. equals and hashCode ignore every other field, so records that
 * differ only in time or duration collapse together in sets and maps. JMetadata groups these
 * records, and the file repository queries them by linkedid through the metadata.cdrs path.
 */
package com.obroro.apphost.record.entity;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.obroro.apphostauthclient.JUserTag;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Transient;

/**
 * Plain serializable bean with a setter for every field and no validation, so any field, linkedid
 * included, may be null.
 */
public class JCdr implements Serializable {

    /**
     * Time CDR was originally registered.
     */
    private Long calldate;

    /**
     * Unique channel identifier
     */
    private String linkedid;

    /**
     * Call type
     */
    private String type;

    /**
     * Extension and name of the caller as defined.
     */
    private String clid;

    /**
     * Caller ID number.
     */
    private String src;

    /**
     * Destination extension.
     */
    private String dst;

    /**
     * Destination context (may not be a valid context!).
     */
    private String dcontext;

    /**
     * Peer caller channel
     */
    private String peerSrc;

    /**
     * Peer destination extension.
     */
    private String peerDst;

    /**
     * Total time in system, in seconds. From time caller enters system to the
     * time he/she hangs up.
     */
    private Long duration;

    /**
     * What happened to the call. ANSWERED, NO ANSWER, BUSY.
     */
    private String disposition;

    /**
     * Call start time
     */
    private String dateStart;

    /**
     * Call end time
     */
    private String dateEnd;

    /**
     * Call answer time
     */
    private String dateAnswer;

    @JsonInclude
    @Transient
    private List<JUserTag> userTagList;

    public JCdr() {
    }

    /**
     * Builds a record that holds only its identity, which is enough for equals and hashCode
     * comparisons against full records.
     */
    public JCdr(String linkedid) {
        this.linkedid = linkedid;
    }

    /**
     * The date argument becomes calldate, and every other field stays null.
     */
    public JCdr(String linkedid, Long date) {
        this.linkedid = linkedid;
        this.calldate = date;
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

    public String getDcontext() {
        return dcontext;
    }

    public void setDcontext(String dcontext) {
        this.dcontext = dcontext;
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

    public List<JUserTag> getUserTagList() {
        return userTagList;
    }

    public void setUserTagList(List<JUserTag> userTagList) {
        this.userTagList = userTagList;
    }

    /**
     * The hash is the linkedid hash, or 0 when linkedid is null, which matches equals so that
     * equal records always share a hash.
     */
    @Override
    public int hashCode() {
        int hash = 0;
        hash += (linkedid != null ? linkedid.hashCode() : 0);
        return hash;
    }

    /**
     * Two records are equal when both linkedids are null or both are equal strings; for example
     * new JCdr("abc", 1L) equals new JCdr("abc", 2L). A null or non-JCdr argument fails the
     * instanceof check and returns false.
     */
    @Override
    public boolean equals(Object object) {

        if (!(object instanceof JCdr)) {
            return false;
        }
        JCdr other = (JCdr) object;
        if ((this.linkedid == null && other.linkedid != null)
                || (this.linkedid != null && !this.linkedid.equals(other.linkedid))) {
            return false;
        }
        return true;
    }

    /**
     * The src and dst values appear under the labels source and destination, and the tag list is
     * printed through its own toString.
     */
    @Override
    public String toString() {
        return "{"
                + " 'calldate'='" + calldate
                + "', 'linkedid'='" + linkedid
                + "', 'type'='" + type
                + "', 'clid'='" + clid
                + "', 'source'='" + src
                + "', 'destination'='" + dst
                + "', 'dcontext'='" + dcontext
                + "', 'peerSrc'='" + peerSrc
                + "', 'peerDst'='" + peerDst
                + "', 'duration'='" + duration
                + "', 'disposition'='" + disposition
                + "', 'dateStart'=" + dateStart
                + "', 'dateEnd'=" + dateEnd
                + ", dateAnswer=" + dateAnswer
                + "', 'userTagList'='" + userTagList
                + "'}";
    }
}
