/*
 * Reads the host and port from JTcpProperties on each start, so changed settings apply to the next
 * connect.
 */
package com.obroro.apphost.socket.client;

import com.obroro.apphost.socket.JTcpProperties;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Connects the TCP client to the host and port of the settings, or disconnects it.
 */
public class JTcpClientManualStartOrStop implements ITcpControllerClientManual {

    @Autowired
    private IClient client;

    @Autowired
    private JTcpProperties properties;

    @Override
    public boolean start() {
        // Returns true at once when already connected, even if the settings now name another host.
        return client.connect(properties.getHostClient(), properties.getPortClient());
    }

    @Override
    public void stop() {
        client.disconnect();
    }
}
