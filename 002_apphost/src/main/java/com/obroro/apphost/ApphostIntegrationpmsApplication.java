/*
 * Boots the Spring application with scheduling and asynchronous execution enabled. Once the
 * context is ready, CommandLineRunner runs two startup steps in order: it starts the integration
 * database service and then connects the AppHost client service.
 */
package com.obroro.apphost;

import com.obroro.apphost.pms.cmnet.db.JIntegrationDBService;
import com.obroro.apphost.ws.JAppHostClientService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.scheduling.annotation.EnableAsync;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication
@EnableScheduling
@EnableAsync
public class ApphostIntegrationpmsApplication implements CommandLineRunner {

    @Autowired
    private JIntegrationDBService service;

    @Autowired
    private JAppHostClientService wsClientService;

    public static void main(String[] args) {
        SpringApplication.run(ApphostIntegrationpmsApplication.class, args);
    }

    @Override
    public void run(String... args) throws Exception {
        // Runs after all beans are created. An exception thrown by start() ends this method, so
        // connect() is not reached.
        service.start();
        wsClientService.connect();
    }
}
