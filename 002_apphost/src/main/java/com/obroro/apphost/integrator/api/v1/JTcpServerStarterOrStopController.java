/*
 * Starts and stops the TCP server on GET requests to /api/v1/server/tcp/start and /stop by
 * delegating to ITcpServerService. Both reply with an empty 200 unless the service throws.
 */
package com.obroro.apphost.integrator.api.v1;

import com.obroro.apphost.socket.server.api.services.ITcpServerService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/server/tcp")
public class JTcpServerStarterOrStopController {
    private static final Logger log = LoggerFactory.getLogger(JTcpServerStarterOrStopController.class);
    @Autowired
    private ITcpServerService serverService;

    @GetMapping("/start")
    public void start(){
        serverService.startTcpServer();
    }

    @GetMapping("/stop")
    public void stop(){
        log.info("Stop tcp server");
        serverService.stopTcpServer();
    }
}
