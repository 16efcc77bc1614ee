/*
 * Lets an operator connect or disconnect the TCP client over HTTP at /api/v1/client/tcp by
 * delegating to ITcpClientService.
 */
package com.obroro.apphost.integrator.api.v1;

import com.obroro.apphost.socket.JTcpProperties;
import com.obroro.apphost.socket.client.api.services.ITcpClientService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/client/tcp")
public class JTcpClientStarterOrStopController {

    private static final Logger log = LoggerFactory.getLogger(JTcpClientStarterOrStopController.class);

    @Autowired
    private ITcpClientService clientService;

    @Autowired
    private JTcpProperties properties;

    @GetMapping("/start")
    public ResponseEntity start(){
        // Manual start is refused with 503 while the client is set to start automatically.
        // Otherwise the int from connectClient becomes the HTTP status, so it must be a known
        // code: HttpStatus.valueOf throws for others, so 200 passes but 299 fails.
        if(!properties.getAutoStartClient()) {
            int response = clientService.connectClient();
            return new ResponseEntity(HttpStatus.valueOf(response));
        }else
            return new ResponseEntity(HttpStatus.valueOf(503));
    }

    @GetMapping("/stop")
    public void stop(){
        log.info("Stop tcp server");
        clientService.disconnectClient();
    }
}
