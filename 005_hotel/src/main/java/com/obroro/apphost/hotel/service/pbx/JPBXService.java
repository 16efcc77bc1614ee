/*
 * Turns hotel-side PBX actions into JWebSocketEvent objects and hands each one to the injected
 * JPBXEmmiter, which does the sending, so the class keeps no state of its own. Check-in,
 * check-out, mailbox counts and room extension removal each build exactly one event and emit it
 * once, while changedata only writes a log line.
 */
package com.obroro.apphost.hotel.service.pbx;

import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckinTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXCheckoutTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.hotel.service.JPBXEmmiter;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JPBXService {

    private final Logger log = Logger.getLogger(JPBXService.class);


    @Autowired
    private JPBXEmmiter pbxEmmiter;

    public void checkin(final JPBXCheckinTicket ticket) {
        // Built with the constructor and the PBX_CHECKIN type directly, whereas the other actions
        // get their events from factory methods of JWebSocketEvent.
        final JWebSocketEvent e = new JWebSocketEvent(EEvent.PBX_CHECKIN, ticket);
        pbxEmmiter.emmit(e);
    }

    public void checkout(final JPBXCheckoutTicket ticket) {
        final JWebSocketEvent checkoutEvent = JWebSocketEvent.pbxCheckoutEvent(ticket);
        pbxEmmiter.emmit(checkoutEvent);
    }

    // notificação de mensagens do ramal para o PBX
    public void notifyMailbox(final JExtension ext, final int messages) {
        log.info("Enviando mailbox para o ision");
        pbxEmmiter.emmit(JWebSocketEvent.mailboxEvent(ext, messages));
    }

    // apenas registra no log
    public void changedata(final String number) {
        log.info("Change Data Guest room: " + number);
    }

    public void deleteRoomExtension(final JPBXCheckoutTicket ticket) {
        // Takes the same ticket type as checkout but builds its event through
        // pbxExcludedRoomExtendionEvent rather than pbxCheckoutEvent.
        final JWebSocketEvent excluded = JWebSocketEvent.pbxExcludedRoomExtendionEvent(ticket);
        pbxEmmiter.emmit(excluded);
    }

}
