package com.obroro.apphost.pms.cmnet.features;

import com.google.common.base.Strings;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;
import com.obroro.apphost.log.api.utils.JLogsIntegration;
import com.obroro.apphost.pms.cmnet.service.ISendProtocoLCmnetForAppHostService;
import com.obroro.apphost.pms.cmnet.service.impl.AProtocolCmnetObserver;
import com.obroro.apphost.pms.cmnet.service.impl.JProcessProtocolCmnetServiceImpl;
import com.obroro.apphost.settings.api.enums.ESettingsKey;
import com.obroro.apphost.socket.server.IServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JFeaturesProtocolCmnet extends AProtocolCmnetObserver {

    private final Logger log = LoggerFactory.getLogger(JFeaturesProtocolCmnet.class);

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

    /**
     * STX Start of Text
     */
    private static final String STX = "\u0002";

    /**
     * ETX End of Text
     */
    private static final String ETX = "\u0003";

    @Autowired
    private ISendProtocoLCmnetForAppHostService sendProtocol;

    @Autowired
    private IIntegrationLogRepository logIntegration;

    @Autowired
    private IServer server;

    public JFeaturesProtocolCmnet(JProcessProtocolCmnetServiceImpl processCmnet) {
        this.processCmnet = processCmnet;
        this.processCmnet.attach(this);
    }

    @Override
    public void receivedAndManagementProtocol() {

        /* Ignores connection checks, ACK and NACK */
        if (!processCmnet.getProtocol().equals(ACK) && !processCmnet.getProtocol().equals(NACK) && !processCmnet.getProtocol().equals(CONN)) {

            final String[] protocolSplit;
            String protocol = processCmnet.getProtocol();
            String typeProtocol = "";

            log.warn("Protocolo CMNET: {}", protocol);

            protocolSplit = protocol.split(STX);
            for (String string : protocolSplit) {
                if (!Strings.isNullOrEmpty(string)) {
                    protocol = string.replace(ETX, "");
                    typeProtocol = protocol.indexOf(" ") > 0 ? protocol.substring(0, protocol.indexOf(" ")) : protocol;
                    processProtocolAndSend(typeProtocol, protocol);

                }
            }
        }
    }

    private void processProtocolAndSend(String typeProtocol, String protocol) {

        switch (typeProtocol) {
            case "CHI":
                sendProtocol.checkin(processProtocol(ESettingsKey.CHECK_IN, protocol));
                break;
            case "CHO":
                sendProtocol.checkout(processProtocol(ESettingsKey.CHECK_OUT, protocol));
                break;
            case "MUD":
                sendProtocol.roomMove(processProtocol(ESettingsKey.ROOM_MOVE, protocol));
                break;
            case "WUP":
                sendProtocol.wakeUp(processProtocol(ESettingsKey.WAKE_UP, protocol));
                break;
            case "CWUPS":
                sendProtocol.clearWakeUp(processProtocol(ESettingsKey.CANCEL_WAKE_UP, protocol));
                break;
            default:
                log.warn("Protocol: " + protocol);
                server.sendToAllConnections(NACK);
                return;
        }
        server.sendToAllConnections(ACK);
    }

    private String[] processProtocol(ESettingsKey patternProtocol, String protocol) {

        final String[] patternSplit = patternProtocol.getDefaultValue().split("\\s+");
        final String[] protocolArray = new String[patternSplit.length];

        int array;
        int index;
        String field;

        try {
            array = index = 0;

            for (String fields : patternSplit) {
                field = null;
                field = protocol.substring(index, (index + fields.length()));
                protocolArray[array] = field;
                array++;
                index += (fields.length() + 1);
            }
        } catch (IndexOutOfBoundsException e) {
            logIntegration.save(new JIntegrationLog(
                    EIntegrationLog.PROTOCOL,
                    JLogsIntegration.createJSonErrorMsg(new String[]{protocol}, e.getMessage()),
                    ELevel.ERROR,
                    "",
                    false)
            );
        }
        return protocolArray;
    }
}
