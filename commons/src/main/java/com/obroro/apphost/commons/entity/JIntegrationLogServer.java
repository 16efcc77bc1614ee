/*
 * Entry in the integration event log that records when the event happened, its type, level,
 * message, room and whether a message was sent. The full constructor stamps the time itself, while
 * the no-argument constructor leaves every field null for the setters to fill.
 */
package com.obroro.apphost.commons.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;

import org.joda.time.DateTime;

/**
 * Evento do log de integração do Guest Center (tabela {@code integration_event}).
 */
public class JIntegrationLogServer extends ABaseEntity {

    private DateTime dateEvent;
    private EIntegrationLog typeEvent;
    private String message;
    private ELevel levelEvent;
    /**
     * A plain room string, not a JRoom link, so the entry keeps no object reference to a room.
     */
    private String room;
    /**
     * A Boolean rather than a boolean, so null can mean the flag was never set.
     */
    private Boolean sentMessage;

    public JIntegrationLogServer() {
    }

    public JIntegrationLogServer(EIntegrationLog typeEvent, String message, ELevel levelEvent, String room,
            Boolean sentMessage) {
        // The timestamp comes from DateTime.now() in the default time zone when the object is
        // built, so an entry created late carries its creation time, not the moment the event
        // happened.
        this.dateEvent = DateTime.now();
        this.typeEvent = typeEvent;
        this.message = message;
        this.levelEvent = levelEvent;
        this.room = room;
        this.sentMessage = sentMessage;
    }

    public DateTime getDateEvent() {
        return dateEvent;
    }

    public void setDateEvent(DateTime dateEvent) {
        this.dateEvent = dateEvent;
    }

    public EIntegrationLog getTypeEvent() {
        return typeEvent;
    }

    public void setTypeEvent(EIntegrationLog typeEvent) {
        this.typeEvent = typeEvent;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ELevel getLevelEvent() {
        return levelEvent;
    }

    public void setLevelEvent(ELevel levelEvent) {
        this.levelEvent = levelEvent;
    }

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * Jackson auto-detects is-prefixed getters only when they return a primitive boolean, so this
     * Boolean getter needs the explicit name to appear in JSON as sentMessage.
     */
    @JsonProperty("sentMessage")
    public Boolean isSentMessage() {
        return sentMessage;
    }

    public void setSentMessage(Boolean sentMessage) {
        this.sentMessage = sentMessage;
    }

    @Override
    public String toString() {
        // Leaves out sentMessage, so the printed text does not show whether a message was sent.
        return "JIntegrationLogServer{" + "id=" + getId() + ", dateEvent=" + dateEvent + ", typeEvent=" + typeEvent
                + ", message=" + message + ", levelEvent=" + levelEvent + ", room=" + room + '}';
    }
}
