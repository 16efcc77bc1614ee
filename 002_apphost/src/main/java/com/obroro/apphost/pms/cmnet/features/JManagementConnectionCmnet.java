package com.obroro.apphost.pms.cmnet.features;

import com.obroro.apphost.pms.cmnet.service.impl.AProtocolCmnetObserver;
import com.obroro.apphost.pms.cmnet.service.impl.JProcessProtocolCmnetServiceImpl;
import com.obroro.apphost.socket.server.IServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JManagementConnectionCmnet extends AProtocolCmnetObserver {

    private final Logger log = LoggerFactory.getLogger(JManagementConnectionCmnet.class);

    /**
     * ACK Acknowledge
     */
    private static final String ACK = "\u0006";

    /**
     * NACK Not Acknowledge
     */
    private static final String NACK = "\u0015";

    /**
     * Connection check (NUL)
     */
    private static final String CONN = "\u0000";

    @Autowired
    private IServer server;

    public JManagementConnectionCmnet(JProcessProtocolCmnetServiceImpl processCmnet) {
        this.processCmnet = processCmnet;
        this.processCmnet.attach(this);
    }

    @Override
    public void receivedAndManagementProtocol() {
        switch (processCmnet.getProtocol()) {
            case CONN:
                log.debug("PING");
                server.sendToAllConnections(ACK);
                log.debug("PONG");

                break;
            case ACK:
                log.debug("Protocolo CMNET: ACK");
                log.debug("Recebeu ACK do PMS");
                break;

            case NACK:
                log.debug("Protocolo CMNET: NACK");
                log.debug("Recebeu NACK do PMS");
                break;

            default:
                break;
        }
    }
}
