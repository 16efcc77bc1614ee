/*
 * JPA entity stored in the integration_event table, recording one integration event. Each record
 * holds a timestamp, a log type, a message, an extension, a level and an event type, and every one
 * of these columns is non-nullable. Callers pass Joda DateTime values, which are stored as
 * java.util.Date and converted back on request. Instances sort by their database id.
 */
package com.obroro.apphost.entity;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.service.EEventType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.joda.time.DateTime;

@Entity
@Table(name = "integration_event")

public class JIntegrationLog implements Serializable, Comparable<JIntegrationLog> {
    /**
     * The persistence provider assigns the id on save, so it stays null until the entity has been
     * persisted.
     */
    @Id
    @GeneratedValue (strategy = GenerationType.AUTO)
    private Long id;

    
    @Column(name = "date_event", nullable = false)
    private Date dateEvent;

    /**
     * The enum columns store constant names as strings, so renaming a constant breaks the mapping
     * of rows already stored.
     */
    @Enumerated(value = EnumType.STRING)
    @Column(name = "log_type", nullable = false)
    private EIntegrationLog logType;

    @Column (name = "message", nullable = false)
    private String message;

    @Column(name = "extension", nullable = false)
    private String extension;

    @Enumerated (value = EnumType.STRING)
    @Column(name = "level_event", nullable = false)
    private ELevel levelEvent;

    @Enumerated (value = EnumType.STRING)
    @Column(name = "event_type", nullable = false)
    private EEventType eventType;

    /**
     * Stamps the event with the current time and delegates to the full constructor.
     */
    public JIntegrationLog(EIntegrationLog typeEvent, String message, ELevel levelEvent, EEventType eventType, String extension) {
        this(DateTime.now(), typeEvent, message, levelEvent, eventType, extension);
    }
    /**
     * Converts the Joda DateTime to java.util.Date for the mapped field. The date must be
     * non-null.
     */
    public JIntegrationLog(DateTime date, EIntegrationLog typeEvent, String message, ELevel levelEvent, EEventType eventType, String extension) {
        this.dateEvent = date.toDate();
        this.logType = typeEvent;
        this.message = message;
        this.levelEvent = levelEvent;
        this.eventType = eventType;
        this.extension = extension;
    }

    /**
     * No-argument constructor required by JPA to instantiate rows.
     */
    public JIntegrationLog() {}

    public Long getID() {
        return this.id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    public Date getDateEvent() {
        return this.dateEvent;
    }

    /**
     * Builds a new DateTime from the stored millis each call, so dateEvent must already be set.
     * The method is marked transient so it is not treated as a persistent property.
     */
    @Transient
    public DateTime getDateEventAsDateTime(){
        return new DateTime(this.dateEvent.getTime());
    }

    public void setDateEvent(Date dateEvent) {
        this.dateEvent = dateEvent;
    }

    public EIntegrationLog getLogType() {
        return this.logType;
    }

    public void setLogType(EIntegrationLog logType) {
        this.logType = logType;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ELevel getLevelEvent() {
        return this.levelEvent;
    }

    public void setLevelEvent(ELevel levelEvent) {
        this.levelEvent = levelEvent;
    }


    public EEventType getEventType() {
        return this.eventType;
    }

    public void setEventType(EEventType eventType) {
        this.eventType = eventType;
    }

    public String getExtension() {
        return this.extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Formats the date as day/month/year with 24-hour time. Extension is left out of the output,
     * and a null dateEvent makes format throw.
     */
    @Override
    public String toString() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return "JIntegrationLog{" +
                "id=" + this.id +
                ", dateEvent=" + sdf.format(this.dateEvent) +
                ", logType=" + this.logType +
                ", message=" + this.message +
                ", eventType=" + this.eventType +
                ", levelEvent=" + this.levelEvent + '}';
    }

    /**
     * Orders entities by ascending id, so both must have been persisted, or the null id throws.
     */
    @Override
    public int compareTo(JIntegrationLog other) {
        return this.getID().compareTo(other.getID());
    }
}
