/*
 * Delegates to IServer with the port read from JTcpProperties at each start.
 */
package com.obroro.apphost.socket.server;

import com.obroro.apphost.socket.JTcpProperties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Starts the TCP server on the port of the settings, or stops it.
 */
public class JTcpServerManualStarterOrStop implements ITcpControllerServerManual {

    @Autowired
    private IServer server;

    @Autowired
    private JTcpProperties properties;

    @Override
    public boolean start() {
        // When the server is already running, this returns true without moving to a changed port.
        return server.start(properties.getPortServer());
    }

    @Override
    public void stop() {
        server.stop();
    }
}
