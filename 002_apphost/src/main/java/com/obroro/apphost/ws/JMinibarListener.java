/*
 * Turns a minibar event, which can hold several product lines, into one or more PMS tickets. It
 * sends each framed ticket over the TCP server when the server has connections, otherwise over the
 * connected TCP client, otherwise it saves each ticket to the buffer. Server sends use the CMNET
 * format and client sends the MICROS format, and only the buffer path reads the configured PMS.
 * One integration log is written per event, not per ticket.
 */
package com.obroro.apphost.ws;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.websocket.JMinibarTicket;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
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

public class JMinibarListener implements JPMSEventListener.MinibarEventListener {

    private final Logger log = LoggerFactory.getLogger(JMinibarListener.class);
    private static final String STX = String.valueOf((char) 2);
    private static final String ETX = String.valueOf((char) 3);
    @Autowired
    private IServer tcpServer;
    @Autowired
    private IClient tcpClient;
    @Autowired
    private IIntegrationLogRepository integrationLog;
    @Autowired
    private IBufferTicketsRepository bufferRepositories;
    @Autowired
    private JLogsIntegration logsInstegrationError;

    @Autowired
    private ISettingsService sService;

    @Override
    public void action(JMinibarTicket ticket) {
        log.debug("----------Minibar recebido-----------");
        log.debug("quarto: " + ticket.getRoomNumber());
        log.debug("user: " + ticket.getUserCode());
        log.debug("Tickets: ");
        // The list is walked and each message string is concatenated even when debug logging is
        // off.
        ticket.getTickets().forEach((m) -> {
            log.debug("\tcode: " + m.getProductCode() + " qtde: " + m.getReplacementQuantity());
        });
        log.debug("---------------------------------------");

        if (tcpServer.isRunning() && tcpServer.getConnectionsCount() > 0) {
            ticket.toPMSTicket(EPMS.CMNET).forEach((pmsTicket) -> {
                tcpServer.sendToAllConnections(STX + pmsTicket + ETX);
                // Pauses half a second after each ticket, the last one included, so an event with
                // three tickets blocks the caller for about 1.5 seconds.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    // An interrupt is only logged, and sending moves on to the next ticket.
                    log.error("Erro no Thread Sleep", ex.getCause());
                }
            });
            generateLog(ticket);
        } else if (tcpClient.isConnected()) {
            ticket.toPMSTicket(EPMS.MICROS).forEach((pmsTicket) -> {
                tcpClient.sendToAllConnections(STX + pmsTicket + ETX);
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ex) {
                    log.error("Erro no Thread Sleep", ex.getCause());
                }
            });
            generateLog(ticket);
        } else {
            EPMS pms = sService.getPMS();
            ticket.toPMSTicket(pms).forEach((protocol) -> {
                // Buffered tickets are stored unframed, one row per ticket, under the event's room
                // number.
                bufferRepositories.save(new JBufferTickets(pms.name(), protocol, EIntegrationLog.MINIBAR, ticket.getRoomNumber()));
            });
            logsInstegrationError.logErrorIntegration(new String[]{new Gson().toJson(ticket)}, "Sem conexão com PMS para envio do protocolo", ticket.getRoomNumber(), EIntegrationLog.MINIBAR);

        }

    }

    /**
     * Writes the success entry straight through the integration log repository rather than through
     * JLogsIntegration.
     */
    private void generateLog(JMinibarTicket ticket) {
        integrationLog.save(new JIntegrationLog(EIntegrationLog.MINIBAR, new Gson().toJson(ticket), ELevel.INFO, ticket.getRoomNumber(), false));
    }
}
