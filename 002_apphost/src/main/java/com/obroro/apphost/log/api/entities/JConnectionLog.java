/*
 * Persists one connect or disconnect event. The event belongs either to a CMNet TCP client,
 * identified by its host, or to the Micros client, which is stored under the fixed host value
 * "client" together with a reason. The static factories are the only way to build an event in
 * code. The transient helpers classify a row by that host value and format its time for display.
 */
package com.obroro.apphost.log.api.entities;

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

@Entity
@Table(name = "connection_log")
public class JConnectionLog implements Serializable {

    /**
     * Host value that marks a row as a Micros event; it is compared ignoring case.
     */
    private static final String CLIENT = "client";

    private Long id;
    private String host;
    private Type type;
    /**
     * Defaults to the moment the object is created, so factory-built events carry their own
     * timestamp.
     */
    private Date dateTime = new Date();
    private String reason;

    public static JConnectionLog logForCMNet(final String host, final Type type) {
        return new JConnectionLog(host, type);
    }

    public static JConnectionLog logForMicros(final Type type, final String reason) {
        JConnectionLog log = new JConnectionLog(JConnectionLog.CLIENT, type);
        log.setReason(reason);
        return log;
    }

    private JConnectionLog(final String host, final Type type) {
        this();
        this.host = host;
        this.type = type;
    }

    private JConnectionLog() {
    }

    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    public Long getId() {
        return id;
    }

    public void setId(final Long id) {
        this.id = id;
    }

    @Column(name = "host", nullable = false)
    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    public Type getType() {
        return type;
    }

    public void setType(final Type type) {
        this.type = type;
    }

    @Column(name = "date_time", nullable = false)
    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(final Date dateTime) {
        this.dateTime = dateTime;
    }

    @Column(name = "reason")
    public String getReason() {
        return reason;
    }

    /**
     * toString gives the Portuguese label that appears in the log text.
     */
    public enum Type {
        CONNECTED {
            @Override
            public String toString() {
                return "Conectado";
            }
        },
        DISCONNECTED {
            @Override
            public String toString() {
                return "Desconectado";
            }
        }
    }

    /**
     * CMNet rows read "Cliente <host> Conectado as ...". Micros rows give the type and time, and
     * add the reason in bold only for a disconnect, e.g. "Desconectado as 14:05 do dia ..."
     * directly followed by <b>reason</b>.
     */
    @Override
    public String toString() {
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm 'do dia' dd/MM/yyyy");
        if (isCMNetLog())
            return "Cliente " + host + " " + type + " as " + format.format(dateTime);
        return type + " as " + format.format(dateTime) + (!isConnectionLog() ? "<b>" + reason + "</b>" : "");
    }

    /**
     * Any host other than "client" counts as CMNet, so isCMNetLog and isMicrosLog are always
     * opposite.
     */
    @Transient
    public boolean isCMNetLog() {
        return !host.equalsIgnoreCase(CLIENT);
    }

    @Transient
    public boolean isMicrosLog() {
        return host.equalsIgnoreCase(CLIENT);
    }

    @Transient
    public boolean isConnectionLog() {
        return type == Type.CONNECTED;
    }

    /**
     * Uses the same pattern as toString, giving the time and date of the event.
     */
    @Transient
    public String getDateFormatted() {
        final SimpleDateFormat format = new SimpleDateFormat("HH:mm 'do dia' dd/MM/yyyy");
        return format.format(dateTime);
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

}
