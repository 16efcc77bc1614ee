/*
 * Turns a call record into the charge line sent to the PMS. The constructor copies the CDR's
 * fields and stores its time as ISO text. toPMSProtocol then formats those fields through JPMSLine
 * as either a MICROS pipe record or a fixed-width CMNet line.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.enums.ECallType;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.ETicketType;

import org.joda.time.DateTime;

/**
 * Tarifação de uma chamada enviada ao PMS. A origem é o quarto (ou o ramal, quando não há
 * quarto). A data e hora é texto ISO, para não perder a hora na serialização.
 */
public class JChargingTicket extends JBaseTicket {

    private String source;
    private String destination;
    private ETicketType ticketType;
    private ECallType callType;
    private String dateTime;
    private int duration;
    /**
     * Cost in currency units: MICROS sends it in cents, and CMNet sends it with two decimals.
     */
    private float cost;

    public JChargingTicket() {
    }

    /**
     * The CDR must not be null; a null CDR time is replaced by the moment of construction.
     */
    public JChargingTicket(JCDR cdr) {
        this.source = cdr.getSource();
        this.destination = cdr.getDestination();
        this.ticketType = cdr.getTicketType();
        this.callType = cdr.getCallType();
        this.dateTime = (cdr.getDateTime() != null ? cdr.getDateTime() : DateTime.now()).toString();
        this.duration = cdr.getDuration();
        this.cost = cdr.getCost();
        // The source number also serves as the base ticket's room number.
        setRoomNumber(cdr.getSource());
    }

    /**
     * Linha de tarifação para o PMS.
     * <ul>
     * <li>MICROS: {@code PS|DAyyMMdd|DDnúmero|DUHHmmss|PTC|RNquarto|TAcentavos|TIHHmmss|}</li>
     * <li>demais (CMNet): {@code TAR RRRR DD/MM/YYYY HH:MM NNNNNNNNNNNNNNNNNNNN SSSSSS VVVVVVVVVV}
     * (número discado com 20 posições, duração em segundos com 6, valor com 10 e duas casas
     * decimais).</li>
     * </ul>
     */
    public String toPMSProtocol(EPMS pms) {
        DateTime dt = JPMSLine.parse(dateTime);
        if (pms == EPMS.MICROS) {
            return "PS|DA" + JPMSLine.fiasDate(dt)
                    + "|DD" + JPMSLine.nullToEmpty(destination)
                    + "|DU" + String.format("%02d%02d%02d", duration / 3600, duration % 3600 / 60, duration % 60)
                    + "|PTC"
                    + "|RN" + JPMSLine.nullToEmpty(source)
                    + "|TA" + Math.round(cost * 100)
                    + "|TI" + JPMSLine.fiasTime(dt) + "|";
        }
        return "TAR " + JPMSLine.room(source, 4)
                + " " + JPMSLine.cmnetDate(dt)
                + " " + JPMSLine.cmnetTime(dt)
                + " " + JPMSLine.text(destination, 20)
                + " " + JPMSLine.number(duration, 6)
                + " " + String.format(java.util.Locale.US, "%010.2f", cost);
    }

    public String getSource() {
        return source;
    }

    public String getDestination() {
        return destination;
    }

    public ETicketType getTicketType() {
        return ticketType;
    }

    public ECallType getCallType() {
        return callType;
    }

    public String getDateTime() {
        return dateTime;
    }

    public int getDuration() {
        return duration;
    }

    public float getCost() {
        return cost;
    }

    @Override
    public String toString() {
        return "JChargingTicket{source=" + source + ", destination=" + destination + ", ticketType=" + ticketType
                + ", callType=" + callType + ", dateTime=" + dateTime + ", duration=" + duration + ", cost=" + cost + '}';
    }
}
