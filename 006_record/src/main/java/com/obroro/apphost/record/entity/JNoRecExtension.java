/*
 * Maps the no_recording_extension table: one row per extension, with the participant flag widening
 * it to calls where the extension takes part. The id is generated by the database as a Long, while
 * the service layer takes Integer ids and widens them. participant is a Boolean object, so a row
 * may also hold null there.
 */
package com.obroro.apphost.record.entity;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Extension whose calls are not recorded. With participant set, calls where it takes part on
 * either side are hidden too.
 */
@Entity
@Table(name = "no_recording_extension")
public class JNoRecExtension implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Stored as text, so the extension is matched as written and not as a number.
     */
    private String extension;

    private Boolean participant;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public Boolean getParticipant() {
        return participant;
    }

    public void setParticipant(Boolean participant) {
        this.participant = participant;
    }

    @Override
    public String toString() {
        return "JNoRecExtension{" + "id=" + id + ", extension=" + extension + ", participant=" + participant + '}';
    }

}
