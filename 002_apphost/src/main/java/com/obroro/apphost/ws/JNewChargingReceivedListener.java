/*
 * Forwards a call charging event to the PMS. When the TCP server has a connection it sends the
 * CMNET protocol line; otherwise, with a connected client, it sends the MICROS line; otherwise it
 * buffers the line in the configured PMS format. Success and error entries both go through the
 * single JLogsIntegration field, and the charge is keyed by its source rather than a room number.
 */
package com.obroro.apphost.ws;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.ETicketType;
import com.obroro.apphost.commons.entity.websocket.JChargingTicket;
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

public class JNewChargingReceivedListener implements JPMSEventListener.NewChargingReceivedListener {

    private Logger log = LoggerFactory.getLogger(JNewChargingReceivedListener.class);
    private static final String STX = String.valueOf((char) 2);
    private static final String ETX = String.valueOf((char) 3);
    @Autowired
    private IServer tcpServer;
    @Autowired
    private IClient tcpClient;
    @Autowired
    private IBufferTicketsRepository bufferRepositories;

    @Autowired
    private ISettingsService sService;

    @Autowired
    private JLogsIntegration logsInstegrationError;

    @Override
    public void action(JChargingTicket ticket) {
        log.debug("-----------tarifacao recebida-----------");
        log.debug(ticket.toString());
        log.debug("----------------------------------------");
        // The server path sends every ticket type; the type check applies only on the client path.
        if(tcpServer.isRunning() && tcpServer.getConnectionsCount() > 0){
            tcpServer.sendToAllConnections(STX+ticket.toPMSProtocol(EPMS.CMNET)+ETX);
            generateLog(ticket);
        }else if(tcpClient.isConnected()){
            // Only originated calls are sent to the client connection
            if(ticket.getTicketType() == ETicketType.ORIGINATED){
                tcpClient.sendToAllConnections(STX+ticket.toPMSProtocol(EPMS.MICROS)+ETX);
                generateLog(ticket);
            }else{
                // A skipped ticket is still logged at INFO exactly as a sent one is, so the log
                // alone cannot tell the two cases apart.
                generateLog(ticket);
            }
        }else{
            EPMS pms = sService.getPMS();
            // The buffer row keeps the unframed protocol text, with the ticket source in the slot
            // the other listeners fill with a room number.
            bufferRepositories.save(new JBufferTickets(pms.name(), ticket.toPMSProtocol(pms),
                    EIntegrationLog.CHARGING, ticket.getSource()));
            logsInstegrationError.logErrorIntegration(new String[]{new Gson().toJson(ticket)}, "Sem conexão com PMS para envio do protocolo", ticket.getSource(), EIntegrationLog.CHARGING);
        }
    }

    /**
     * Serialises the whole ticket with Gson as the log payload.
     */
    private void generateLog(JChargingTicket ticket){
        logsInstegrationError.save(new JIntegrationLog(EIntegrationLog.CHARGING, new Gson().toJson(ticket), ELevel.INFO, ticket.getSource(), false));
    }
}
