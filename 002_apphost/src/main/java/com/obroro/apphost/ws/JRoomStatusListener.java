/*
 * Sends a room status change to the PMS as a framed ticket. It uses the TCP server in CMNET format
 * when the server has at least one connection, otherwise the connected TCP client in MICROS
 * format, otherwise the ticket buffer in the configured PMS format. Successful sends write an INFO
 * integration log and buffered ones an error entry, and the closing debug line is written on every
 * path.
 */
package com.obroro.apphost.ws;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.websocket.JRoomStatusTicket;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTickets;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;
import com.obroro.apphost.settings.api.repositories.ISettingsRepository;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphost.socket.client.IClient;
import com.obroro.apphost.socket.server.IServer;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JRoomStatusListener implements JPMSEventListener.RoomStatusEventListener {

    private final Logger log = LoggerFactory.getLogger(JRoomStatusListener.class);
    private static final String STX = String.valueOf((char) 2);
    private static final String ETX = String.valueOf((char) 3);

    @Autowired
    private IServer tcpServer;
    @Autowired
    private IClient tcpClient;

    /**
     * integrationLog and logsInstegrationError are separate JLogsIntegration fields, used for
     * success and failure entries respectively.
     */
    @Autowired
    private JLogsIntegration integrationLog;
    @Autowired
    private IBufferTicketsRepository bufferRepositories;
    @Autowired
    private ISettingsRepository settings;

    @Autowired
    private JLogsIntegration logsInstegrationError;

    @Autowired
    private ISettingsService sService;

    @Override
    public void action(JRoomStatusTicket ticket) {
        log.debug("-----------Room status-------------");
        log.debug("User: " + ticket.getUserCode());
        log.debug("room: " + ticket.getRoomNumber());
        log.debug("status: " + ticket.getStatusCode());
        // A running server with no connections falls through to the client or the buffer, so the
        // ticket is kept.
        if (tcpServer.isRunning() && tcpServer.getConnectionsCount() > 0) {
            // The CMNET format is fixed on this path, whatever the PMS setting holds.
            tcpServer.sendToAllConnections(STX + ticket.toPMSTicket(EPMS.CMNET) + ETX);
            generateLog(ticket);
        } else if (tcpClient.isConnected()) {
            tcpClient.sendToAllConnections(STX + ticket.toPMSTicket(EPMS.MICROS) + ETX);
            generateLog(ticket);
        } else {
            // The configured PMS is read only here, so the buffered ticket follows whichever PMS
            // is active when the event arrives.
            EPMS pms = sService.getPMS();
            // The ticket is stored without STX and ETX framing, under ROOM_STATUS and the room
            // number.
            bufferRepositories.save(new JBufferTickets(pms.name(), ticket.toPMSTicket(pms), EIntegrationLog.ROOM_STATUS, ticket.getRoomNumber()));
            log.debug(" *Ticket gravado em buffer pois não há conexão com PMS!");
            logsInstegrationError.logErrorIntegration(new String[]{new Gson().toJson(ticket)}, "Sem conexão com PMS para envio do protocolo", ticket.getRoomNumber(), EIntegrationLog.ROOM_STATUS);
        }
        log.debug("-----------------------------------");
    }

    /**
     * Records the ticket as JSON at INFO level with its room number, then notes the send at debug
     * level.
     */
    private void generateLog(JRoomStatusTicket ticket) {
        integrationLog.save(new JIntegrationLog(EIntegrationLog.ROOM_STATUS, new Gson().toJson(ticket), ELevel.INFO, ticket.getRoomNumber(), false));
        log.debug(" *Ticket enviado para PMS!");
    }

}
