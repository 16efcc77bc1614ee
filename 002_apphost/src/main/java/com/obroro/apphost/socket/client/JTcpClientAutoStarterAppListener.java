/*
 * Runs once on ApplicationReadyEvent, after the context has started.
 */
package com.obroro.apphost.socket.client;

import com.obroro.apphost.socket.JTcpProperties;
import com.obroro.apphost.socket.client.api.services.ITcpClientService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * Connects to the PMS when the program is up, if the client auto start is on; retries until it
 * connects.
 */
public class JTcpClientAutoStarterAppListener implements ApplicationListener<ApplicationReadyEvent> {

    @Autowired
    private JTcpProperties properties;

    @Autowired
    private ITcpClientService clientService;

    @Autowired
    private ICallReconnectClient reconnectClient;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        // When auto start is off, connectClient is never called. Any status other than 200, such
        // as 503, starts the periodic reconnect instead of failing startup.
        if (properties.getAutoStartClient() && clientService.connectClient() != 200) {
            reconnectClient.callServiceReconnect();
        }
    }
}
