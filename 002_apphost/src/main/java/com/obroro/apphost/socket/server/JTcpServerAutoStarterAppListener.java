/*
 * Runs once on ApplicationReadyEvent.
 */
package com.obroro.apphost.socket.server;

import com.obroro.apphost.socket.JTcpProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;

/**
 * Starts the TCP server when the program is up, if its auto start is on.
 */
public class JTcpServerAutoStarterAppListener implements ApplicationListener<ApplicationReadyEvent> {

    @Autowired
    private JTcpProperties properties;

    @Autowired
    private ITcpControllerServerManual serverManual;

    @Override
    public void onApplicationEvent(ApplicationReadyEvent event) {
        if (properties.getAutoStartServer()) {
            // The result is ignored. A failed bind is only logged by the server, and nothing here
            // retries it.
            serverManual.start();
        }
    }
}
