/*
 * Carries one room's wake-up alarm and renders it as the single line the PMS expects. toPMSTicket
 * parses the stored ISO text through JPMSLine. It then builds either a MICROS pipe record or a
 * fixed-width CMNet line and picks the prefix from the status.
 */
package com.obroro.apphost.commons.entity.websocket;

import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.enums.EPMS;

import org.joda.time.DateTime;

/**
 * Despertador de um quarto enviado ao PMS: agendado, cancelado ou o resultado da chamada. A data
 * e hora é texto ISO, para não perder a hora na serialização.
 */
public class JAlarmClockTicket extends JBaseTicket {

    /**
     * ISO text read by JPMSLine.parse; when it is null, the line uses the current time.
     */
    private String dateTime;
    private EAlarmStatus status;

    public JAlarmClockTicket() {
    }

    public JAlarmClockTicket(String roomNumber, String dateTime, EAlarmStatus status) {
        setRoomNumber(roomNumber);
        this.dateTime = dateTime;
        this.status = status;
    }

    /**
     * Linha do despertador para o PMS, nos mesmos formatos que o PMS usa para pedir e cancelar.
     * <ul>
     * <li>MICROS: agendado {@code WR|DA|RN|TI|}, cancelado {@code WC|DA|RN|TI|}; resultado
     * {@code WA|AS..|DA|RN|TI|} com AS = OK (atendido), NR (não atendido) ou BY (ocupado).</li>
     * <li>demais (CMNet): agendado {@code WUP RRRR DD/MM/YYYY HH:MM}, cancelado
     * {@code CWUPS RRRR DD/MM/YYYY HH:MM}; resultado {@code RWUP RRRR DD/MM/YYYY HH:MM SSSSSSSSSSSS}
     * com o nome do status.</li>
     * </ul>
     */
    public String toPMSTicket(EPMS pms) {
        DateTime dt = JPMSLine.parse(dateTime);
        String room = JPMSLine.nullToEmpty(getRoomNumber());
        if (pms == EPMS.MICROS) {
            String fields = "|DA" + JPMSLine.fiasDate(dt) + "|RN" + room + "|TI" + JPMSLine.fiasTime(dt) + "|";
            // SCHEDULED and CANCELED are checked first; every other status, null included, is
            // rendered as a call result.
            if (status == EAlarmStatus.SCHEDULED) {
                return "WR" + fields;
            }
            if (status == EAlarmStatus.CANCELED) {
                return "WC" + fields;
            }
            // For example, a BUSY alarm in room 101 gives WA|ASBY|DA...|RN101|TI...|. In MICROS
            // the room is only trimmed, never padded.
            return "WA|AS" + answerStatus() + fields;
        }
        String fields = " " + JPMSLine.room(room, 4) + " " + JPMSLine.cmnetDate(dt) + " " + JPMSLine.cmnetTime(dt);
        if (status == EAlarmStatus.SCHEDULED) {
            return "WUP" + fields;
        }
        if (status == EAlarmStatus.CANCELED) {
            return "CWUPS" + fields;
        }
        // A null status leaves the 12-character field as spaces, and longer status names are cut
        // at 12 characters.
        return "RWUP" + fields + " " + JPMSLine.text(status == null ? "" : status.name(), 12);
    }

    /**
     * Maps only BUSY and NOT_ANSWERED; every other status, null included, reports OK.
     */
    private String answerStatus() {
        if (status == EAlarmStatus.BUSY) {
            return "BY";
        }
        if (status == EAlarmStatus.NOT_ANSWERED) {
            return "NR";
        }
        return "OK";
    }

    public String getDateTime() {
        return dateTime;
    }

    public EAlarmStatus getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "JAlarmClockTicket{room=" + getRoomNumber() + ", dateTime=" + dateTime + ", status=" + status + '}';
    }
}
