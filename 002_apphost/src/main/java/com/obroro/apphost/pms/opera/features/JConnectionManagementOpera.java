/*
 * Handles link-control records from the PMS feed by driving the connection manager. The
 * constructor attaches this bean to the shared record processor, which calls
 * receivedAndSendProtocol once for each parsed record. The record type in field 0 chooses the
 * action, and unknown types are silently ignored.
 */
package com.obroro.apphost.pms.opera.features;

import com.obroro.apphost.pms.opera.service.IManagerConnectionOpera;
import com.obroro.apphost.pms.opera.service.impl.AProtocolOperaObserver;
import com.obroro.apphost.pms.opera.service.impl.JProcessProtocolOperaServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JConnectionManagementOpera extends AProtocolOperaObserver {

    private static final Logger log = LoggerFactory.getLogger(JConnectionManagementOpera.class);

    @Autowired
    private IManagerConnectionOpera managerConnOpera;

    public JConnectionManagementOpera(JProcessProtocolOperaServiceImpl processes) {
        this.processesOpera = processes;
        this.processesOpera.attach(this);
    }

    @Override
    public void receivedAndSendProtocol() {
        switch (processesOpera.getProtocol()[0]) {
            case "LS":
                managerConnOpera.enableModulesOpera();
                break;
            case "LE":
                managerConnOpera.finalizeConnectionClientOpera();
                break;
            // The three steps run in this order. The first LA starts the three-minute ping
            // schedule, and later ones mark the last ping as answered. Then a delayed DR is
            // scheduled, and finally buffered tickets are resent and deleted.
            case "LA":
                managerConnOpera.enablekeepAlive();
                managerConnOpera.operaSwap();
                managerConnOpera.sendBufferTickets();
                break;
            case "DS":
                log.info("Database Start");
                break;
            case "DE":
                log.info("Database End");
                break;
            default:
                break;
        }
    }

}
