/*
 * JPA entity for the buffer_tickets_apphost table, the AppHost-side counterpart of JBufferTickets
 * with an extra protocol column. It uses the same property access through annotated getters and
 * the same constructor chain ending in the full constructor.
 * JCustomRepository.findAllBuffersTicketsPMS reads it with a native query ordered by date_event.
 */
package com.obroro.apphost.pms.buffer.tickets;

import com.obroro.apphost.commons.entity.enums.EIntegrationLog;

import java.io.Serializable;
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
@Table(name = "buffer_tickets_apphost")
public class JBufferTicketsApphost implements Serializable {

    private Long id;
    private Date dateEvent;
    private Date firstDateEvent;
    private String typePMS;
    private String message;
    private EIntegrationLog typeTicket;
    private String room;
    /**
     * Protocol text stored in a TEXT column; it is required, like every other column.
     */
    private String protocol;
    private String reason;

    public JBufferTicketsApphost() {
    }

    /**
     * Both dates come from separate DateTime.now() calls, and the reason is a fixed default text.
     */
    public JBufferTicketsApphost(String typePMS, String message, EIntegrationLog typeTicket, String room, String protocol) {
        this(DateTime.now(), typePMS, message, typeTicket, room, DateTime.now(), protocol, "Falha no envio para o AppHost");
    }

    /**
     * Keeps the caller's firstDateEvent and stamps dateEvent with now. Here protocol comes before
     * reason, and typePMS, message, room, protocol and reason are all Strings, so swapped
     * arguments still compile.
     */
    public JBufferTicketsApphost(DateTime firstDateEvent, String typePMS, String message, EIntegrationLog typeTicket, String room, String protocol,
                                 String reason) {
        this(DateTime.now(), typePMS, message, typeTicket, room, firstDateEvent, protocol, reason);
    }

    /**
     * The argument order differs from the previous constructor: firstDateEvent comes before
     * protocol. A null date or firstDateEvent throws NullPointerException on toDate.
     */
    public JBufferTicketsApphost(DateTime date, String typePMS, String message, EIntegrationLog typeTicket, String room, DateTime firstDateEvent,
                                 String protocol, String reason) {
        this.dateEvent = date.toDate();
        this.typePMS = typePMS;
        this.message = message;
        this.typeTicket = typeTicket;
        this.room = room;
        this.protocol = protocol;
        this.firstDateEvent = firstDateEvent.toDate();
        this.reason = reason;
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getID() {
        return id;
    }

    public void setID(Long id) {
        this.id = id;
    }

    @Column(name = "date_event", nullable = false)
    public Date getDateEvent() {
        return dateEvent;
    }

    @Transient
    public DateTime getDateEventAsDateTime() {
        // Throws NullPointerException while dateEvent is unset.
        return new DateTime(dateEvent.getTime());
    }

    public void setDateEvent(Date dateEvent) {
        this.dateEvent = dateEvent;
    }

    @Column(name = "type_pms", nullable = false)
    public String getTypePMS() {
        return typePMS;
    }

    public void setTypePMS(String typePMS) {
        this.typePMS = typePMS;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "type_ticket", nullable = false)
    public EIntegrationLog getTypeTicket() {
        return typeTicket;
    }

    public void setTypeTicket(EIntegrationLog typeTicket) {
        this.typeTicket = typeTicket;
    }

    @Column(name = "message", nullable = false, columnDefinition = "TEXT")
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Column(name = "room", nullable = false)
    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    @Column(name = "protocol", nullable = false, columnDefinition = "TEXT")
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    @Column(name = "first_date_event", nullable = false)
    public Date getFirstDateEvent() {
        return firstDateEvent;
    }

    @Transient
    public DateTime getFirstDateEventAsDateTime() {
        return new DateTime(firstDateEvent.getTime());
    }

    public void setFirstDateEvent(Date firstDateEvent) {
        this.firstDateEvent = firstDateEvent;
    }

    @Column(name = "reason", nullable = false, columnDefinition = "TEXT")
    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        // Unlike JBufferTickets.toString, this leaves out firstDateEvent and reason and uses a
        // colon-separated style.
        return "{" + "id:" + id + ", dateEvent:" + dateEvent + ", typePMS:" + typePMS  + ", message:" + message + ", protocol:" + protocol + ", typeTicket:" +
                typeTicket + ", room:" + room +
                '}';
    }
}
