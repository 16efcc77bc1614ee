package com.obroro.apphost.record.config;

import com.obroro.apphost.record.asterisk.IAsteriskService;
import com.obroro.apphost.record.onceta.JOnceta;
import com.obroro.apphostauthclient.JAuthAPI;
import com.obroro.apphostauthclient.JAuthenticationService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * All the beans used in the application
 *
 */
@Configuration
public class JBeanConfig {

    @Value("${iphost.auth.server}")
    private String server;

    @Autowired
    private JOnceta onceta;

    @Autowired
    private IAsteriskService connectAsterisk;

    @Bean
    public JAuthenticationService authenticationService() {
        return new JAuthAPI(server).getTokenService();
    }

    @Bean
    public void startOnceta() {
        this.onceta.start();
        this.onceta.sendOncetaPacket();
    }

    @Bean
    public void startAsterisk(){
        this.connectAsterisk.startConnectionAstersik();
    }


}
