/*
 * Passes a room note event to JIntegrationDBService.altera with the room number and note text
 * after logging both at info level. Nothing is sent over TCP or buffered, and no integration log
 * is written.
 */
package com.obroro.apphost.ws;

import com.obroro.apphost.commons.entity.websocket.JRoomNote;
import com.obroro.apphost.pms.cmnet.db.JIntegrationDBService;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JRoomNoteListener implements JPMSEventListener.RoomNoteEventListener {

    private Logger log = LoggerFactory.getLogger(JRoomNoteListener.class);
    @Autowired
    private JIntegrationDBService service;

    @Override
    public void action(JRoomNote t) {
        log.info("room note");
        log.info("room: " + t.getRoomNumber());
        log.info("note: " + t.getNote());
        service.altera(t.getRoomNumber(), t.getNote());
    }

}
