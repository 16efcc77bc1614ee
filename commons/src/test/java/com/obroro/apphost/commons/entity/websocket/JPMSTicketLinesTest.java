/*
 * Pins the exact text each ticket type produces in the PMS formats: fixed-width EPMS.CMNET lines
 * and pipe-separated EPMS.MICROS records, for charging, minibar, room status and alarm tickets.
 */
package com.obroro.apphost.commons.entity.websocket;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obroro.apphost.commons.entity.JCDR;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.ETicketType;

import java.util.Arrays;

import org.joda.time.DateTime;
import org.junit.jupiter.api.Test;

/**
 * The lines 002 frames with STX/ETX and sends to the PMS: CMNet fixed-width fields, Opera FIAS
 * records with the fields its LR records declare.
 */
class JPMSTicketLinesTest {

    /**
     * Created in the default zone and kept as ISO text, because the alarm tickets take their time
     * as a string, so the expected lines do not depend on the machine's zone.
     */
    private static final String AT = new DateTime(2030, 5, 6, 7, 8, 9).toString();

    @Test
    void chargingLine() {
        JCDR cdr = new JCDR();
        cdr.setSource("101");
        cdr.setDestination("1133334444");
        cdr.setTicketType(ETicketType.ORIGINATED);
        cdr.setDateTime(new DateTime(AT));
        cdr.setDuration(125);
        cdr.setCost(1.5f);
        JChargingTicket ticket = new JChargingTicket(cdr);

        // A duration of 125 s goes out as raw seconds, 000125, in EPMS.CMNET and as 000205, two
        // minutes and five seconds, in EPMS.MICROS; a cost of 1.5 appears as 0000001.50 and as
        // hundredths, 150.
        assertEquals("TAR 101  06/05/2030 07:08 1133334444           000125 0000001.50", ticket.toPMSProtocol(EPMS.CMNET));
        assertEquals("PS|DA300506|DD1133334444|DU000205|PTC|RN101|TA150|TI070809|", ticket.toPMSProtocol(EPMS.MICROS));
    }

    @Test
    void minibarGivesOneLinePerItem() {
        JMinibarTicket ticket = new JMinibarTicket();
        ticket.setRoomNumber("2010");
        ticket.setUserCode("7");
        ticket.getTickets().add(new JMinibar("12", 2));
        ticket.getTickets().add(new JMinibar("345", 1));

        // One line per minibar item, with short values padded by spaces to fixed widths and the
        // quantity zero-filled to three digits.
        assertEquals(Arrays.asList("FRG 2010 7    12     002", "FRG 2010 7    345    001"), ticket.toPMSTicket(EPMS.CMNET));
        // The minibar ticket stamps its own time, so the EPMS.MICROS expectation is built from
        // that time rather than from a constant.
        DateTime at = new DateTime(ticket.getDateTime());
        assertEquals("PS|DA" + at.toString("yyMMdd") + "|MA12|M#2|PTM|RN2010|TI" + at.toString("HHmmss") + "|",
                ticket.toPMSTicket(EPMS.MICROS).get(0));
    }

    @Test
    void roomStatusAndAlarmLines() {
        JRoomStatusTicket status = new JRoomStatusTicket("101", "12", "3");
        assertEquals("GOV 101  12   3 ", status.toPMSTicket(EPMS.CMNET));
        assertEquals("RE|RN101|RS3|", status.toPMSTicket(EPMS.MICROS));

        // The alarm status picks the record: in EPMS.CMNET a scheduled alarm gives WUP and an
        // unanswered one RWUP plus the status name; a cancel in EPMS.DESBRAVADOR gives CWUPS; in
        // EPMS.MICROS scheduled is WR, while busy and answered are WA with ASBY or ASOK.
        assertEquals("WUP 101  06/05/2030 07:08", new JAlarmClockTicket("101", AT, EAlarmStatus.SCHEDULED).toPMSTicket(EPMS.CMNET));
        assertEquals("CWUPS 101  06/05/2030 07:08", new JAlarmClockTicket("101", AT, EAlarmStatus.CANCELED).toPMSTicket(EPMS.DESBRAVADOR));
        assertEquals("RWUP 101  06/05/2030 07:08 NOT_ANSWERED", new JAlarmClockTicket("101", AT, EAlarmStatus.NOT_ANSWERED).toPMSTicket(EPMS.CMNET));
        assertEquals("WR|DA300506|RN101|TI070809|", new JAlarmClockTicket("101", AT, EAlarmStatus.SCHEDULED).toPMSTicket(EPMS.MICROS));
        assertEquals("WA|ASBY|DA300506|RN101|TI070809|", new JAlarmClockTicket("101", AT, EAlarmStatus.BUSY).toPMSTicket(EPMS.MICROS));
        assertEquals("WA|ASOK|DA300506|RN101|TI070809|", new JAlarmClockTicket("101", AT, EAlarmStatus.ANSWERED).toPMSTicket(EPMS.MICROS));
    }
}
