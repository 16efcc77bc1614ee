/*
 * Turns an alarm clock event into a PMS ticket string and delivers it over the first available
 * channel: the TCP server when it has at least one connection, otherwise the TCP client when
 * connected, otherwise the ticket buffer repository. A delivered ticket is recorded as an INFO
 * integration log; a buffered one is saved with the PMS name and logged as an integration error.
 */
package com.obroro.apphost.ws;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.websocket.JAlarmClockTicket;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.buffer.tickets.JBufferTickets;
import com.obroro.apphost.pms.buffer.tickets.repositories.IBufferTicketsRepository;
import com.obroro.apphost.settings.api.services.ISettingsService;
import com.obroro.apphost.socket.client.IClient;
import com.obroro.apphost.socket.server.IServer;
import com.obroro.apphostwsclient.listeners.JPMSEventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class JAlarmClockListener implements JPMSEventListener.AlarmClockEventListener {

    private Logger log = LoggerFactory.getLogger(JAlarmClockListener.class);
    @Autowired
    private ISettingsService settingsService;
    @Autowired
    private JLogsIntegration logsInstegrationError;

    // Frame delimiters of the PMS protocol messages
    private static final String STX = String.valueOf((char) 2);
    private static final String ETX = String.valueOf((char) 3);

    @Autowired
    private IServer tcpServer;

    @Autowired
    private IClient tcpClient;

    @Autowired
    private JLogsIntegration integrationLog;

    @Autowired
    private IBufferTicketsRepository bufferSendPMS;

    /**
     * Stores the ticket as JSON with its room number at level INFO.
     */
    private void generateLog(JAlarmClockTicket ticket) {
        integrationLog.save(new JIntegrationLog(EIntegrationLog.ALARM_PBX, new Gson().toJson(ticket), ELevel.INFO, ticket.getRoomNumber(), false));
    }

    @Override
    public void action(JAlarmClockTicket ticket) {
        log.info("alarm recebido");
        log.info("quarto: {}", ticket.getRoomNumber());
        log.info("hora: {}", ticket.getDateTime());
        log.info("status: {}", ticket.getStatus());
        // Unlike the other listeners, the ticket format follows the configured PMS on both the
        // server and the client paths, read once per event.
        EPMS pms = settingsService.getPMS();
        String pmsTicket = ticket.toPMSTicket(pms);
        log.info("ticket: {}", pmsTicket);
        // A running server with no connections falls through to the client or the buffer, so the
        // ticket is kept.
        if (tcpServer.isRunning() && tcpServer.getConnectionsCount() > 0) {
            tcpServer.sendToAllConnections(STX + pmsTicket + ETX);
            generateLog(ticket);
        } else if (tcpClient.isConnected()) {
            tcpClient.sendToAllConnections(STX + pmsTicket + ETX);
            generateLog(ticket);
        } else {
            // The ticket text is built again here instead of reusing pmsTicket, and it is stored
            // without the STX and ETX framing.
            bufferSendPMS.save(new JBufferTickets(pms.name(), ticket.toPMSTicket(pms), EIntegrationLog.ALARM_PBX, ticket.getRoomNumber()));
            logsInstegrationError.logErrorIntegration(new String[]{new Gson().toJson(ticket)}, "Sem conexão com PMS para envio do protocolo", ticket.getRoomNumber(), EIntegrationLog.ALARM_PBX);
        }
    }
}
