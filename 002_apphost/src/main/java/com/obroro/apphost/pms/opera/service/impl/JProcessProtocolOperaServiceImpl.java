package com.obroro.apphost.pms.opera.service.impl;

import com.google.common.base.Strings;
import com.obroro.apphost.pms.opera.service.IReceivedProtocolOperaService;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class JProcessProtocolOperaServiceImpl implements IReceivedProtocolOperaService {

    private final Logger log = LoggerFactory.getLogger(JProcessProtocolOperaServiceImpl.class);

    private List<AProtocolOperaObserver> observers = new LinkedList<>();

    private String[] protocol;

    private static final String STX = "\u0002";

    private static final String ETX = "\u0003";

    /**
     * Processa protocolos do
     * @category PMS
     *
     *
     * @param protocol Protocolo para processar
     *
     */
    private void processProtocol(String protocol) {
        String[] protocolSplit = new String[]{};

        String[] value = protocol.split(STX);

        for (String string : value) {
            if (!Strings.isNullOrEmpty(string)) {

                protocolSplit = string.replace(ETX, "").split("\\|");

                int i = 0;

                String[] protocolArray = new String[protocolSplit.length];

                for (String protocolOpera : protocolSplit) {
                    protocolArray[i] = protocolOpera;
                    i++;
                }

                setProtocol(protocolArray);
            }
        }
    }

    @Override
    public void receivedProtocolPms(String message) {
        log.warn("Protocolo opera: " + message);
        processProtocol(message);
    }

    public String[] getProtocol() {
        return protocol;
    }

    public void setProtocol(String[] protocol) {
        this.protocol = protocol;
        notifyAllObservers();
    }

    public void attach(AProtocolOperaObserver observer) {
        observers.add(observer);
    }

    public void notifyAllObservers() {
        observers.forEach(obs -> obs.receivedAndSendProtocol());
    }

}
