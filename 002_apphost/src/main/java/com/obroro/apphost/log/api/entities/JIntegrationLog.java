/*
 * Persists one integration event with its time, EIntegrationLog category, free-text message,
 * ELevel severity, the room it concerns and an optional sent flag. Constructors that omit the date
 * stamp the event with the current Joda time, which is converted to java.util.Date for storage.
 * getDateEventAsDateTime converts back for callers that work in Joda time.
 */
package com.obroro.apphost.log.api.entities;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;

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
public class JIntegrationLog implements Serializable {

    private Long id;

    /**
     * Kept as java.util.Date for the mapped column; Joda DateTime appears only in the constructor
     * and the transient accessor.
     */
    private Date dateEvent;

    private EIntegrationLog typeEvent;

    private String message;

    private ELevel levelEvent;

    private String room;

    /**
     * Null when built through the four-argument constructor. Apart from the id, its column is the
     * only one not marked non-null.
     */
    private Boolean sentMessage;

    /**
     * No-argument constructor as JPA requires for loading rows.
     */
    public JIntegrationLog() {
    }

    public JIntegrationLog(EIntegrationLog typeEvent, String message, ELevel levelEvent, String room) {
        this(DateTime.now(), typeEvent, message, levelEvent, room, null);
    }

    public JIntegrationLog(EIntegrationLog typeEvent, String message, ELevel levelEvent, String room,
            Boolean sentMessage) {
        this(DateTime.now(), typeEvent, message, levelEvent, room, sentMessage);
    }

    /**
     * All other constructors delegate here. The date must be non-null, since toDate is called on
     * it.
     */
    public JIntegrationLog(DateTime date, EIntegrationLog typeEvent, String message, ELevel levelEvent, String room,
            Boolean sentMessage) {
        this.dateEvent = date.toDate();
        this.typeEvent = typeEvent;
        this.message = message;
        this.levelEvent = levelEvent;
        this.room = room;
        this.sentMessage = sentMessage;
    }

    /**
     * Annotations on getters give property access, so each getter and setter pair defines a mapped
     * column.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getID() {
        return id;
    }

    public void setID(final Long id) {
        this.id = id;
    }

    @Column(name = "date_event", nullable = false)
    public Date getDateEvent() {
        return dateEvent;
    }

    @Transient
    public DateTime getDateEventAsDateTime() {
        // Builds a new DateTime from epoch milliseconds in the default zone, leaving the stored
        // Date unchanged.
        return new DateTime(dateEvent.getTime());
    }

    public void setDateEvent(final Date dateEvent) {
        this.dateEvent = dateEvent;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "type_event", nullable = false)
    public EIntegrationLog getTypeEvent() {
        return typeEvent;
    }

    public void setTypeEvent(final EIntegrationLog typeEvent) {
        this.typeEvent = typeEvent;
    }

    /**
     * TEXT column, so messages are not bound by a default string length.
     */
    @Column(name = "message", nullable = false, columnDefinition = "TEXT")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "level_event", nullable = false)
    public ELevel getLevelEvent() {
        return levelEvent;
    }

    public void setLevelEvent(final ELevel levelEvent) {
        this.levelEvent = levelEvent;
    }

    /**
     * Non-null, so callers with no room pass an empty string, as the status controller's buffer
     * deletes do.
     */
    @Column(name = "room", nullable = false)
    public String getRoom() {
        return room;
    }

    public void setRoom(final String room) {
        this.room = room;
    }

    @Column(name = "sent_message")
    public Boolean isSentMessage() {
        return sentMessage;
    }

    public void setSentMessage(final Boolean sentMessage) {
        this.sentMessage = sentMessage;
    }

    @Override
    public String toString() {
        // Formats the date down to the second with a new formatter each call; the sent flag is not
        // included.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        return "JIntegrationLog{" + "id=" + id + ", dateEvent=" + sdf.format(dateEvent) + ", typeEvent=" + typeEvent
                + ", message=" + message + ", levelEvent=" + levelEvent + ", room=" + room + '}';
    }

}
