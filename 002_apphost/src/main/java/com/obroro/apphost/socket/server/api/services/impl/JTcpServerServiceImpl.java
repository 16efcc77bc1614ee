/*
 * Passes start and stop straight through to the manual server controller.
 */
package com.obroro.apphost.socket.server.api.services.impl;

import com.obroro.apphost.socket.server.ITcpControllerServerManual;
import com.obroro.apphost.socket.server.api.services.ITcpServerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JTcpServerServiceImpl implements ITcpServerService {

    @Autowired
    private ITcpControllerServerManual serverManual;

    @Override
    public void startTcpServer() {
        // The start result is dropped, so callers get no signal of a failed bind; only the
        // server's log shows it.
        serverManual.start();
    }

    @Override
    public void stopTcpServer() {
        serverManual.stop();
    }
}
