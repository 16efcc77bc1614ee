/*
 * The listeners are set once, right after injection, before any connect can run. connect,
 * disconnect and the host accessors pass straight to the client. restart combines disconnect and
 * connect and logs a failure instead of throwing it.
 */
package com.obroro.apphost.ws;

import com.obroro.apphostwsclient.JPMSWSClient;

import java.util.concurrent.ExecutionException;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.stereotype.Service;

/**
 * Websocket link with the AppHost (guest center): registers the event listeners with the client
 * and connects, disconnects or restarts it.
 */
@Service
public class JAppHostClientService {

    private final Logger log = LoggerFactory.getLogger(JAppHostClientService.class);

    @Autowired
    private JPMSWSClient client;

    @Autowired
    private AutowireCapableBeanFactory beanFactory;

    @PostConstruct
    public void registerListeners() {
        // createBean builds and autowires a new instance on each call, so each listener gets its
        // dependencies without being a shared named bean.
        client.setOnAlarmClockListener(beanFactory.createBean(JAlarmClockListener.class));
        client.setOnMinibarListener(beanFactory.createBean(JMinibarListener.class));
        client.setOnNewChargingReceivedListener(beanFactory.createBean(JNewChargingReceivedListener.class));
        client.setOnRoomNoteListener(beanFactory.createBean(JRoomNoteListener.class));
        client.setOnRoomStatusListener(beanFactory.createBean(JRoomStatusListener.class));
    }

    /**
     * Exceptions from the client's connect pass to the caller; restart catches them.
     */
    public void connect() throws InterruptedException, ExecutionException {
        log.info("Conectando ao AppHost: {}", client.getAppHostHost());
        client.connect();
    }

    public void disconnect() {
        client.disconnect();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public String getAppHostHost() {
        return client.getAppHostHost();
    }

    public void setAppHostHost(String host) {
        client.setAppHostHost(host);
    }

    /**
     * Disconnects only when connected, then connects again. Any failure is logged and swallowed,
     * so callers cannot tell whether the reconnect worked.
     */
    public void restart() {
        if (isConnected()) {
            disconnect();
        }
        try {
            connect();
        } catch (Exception ex) {
            log.error("Falha ao reconectar ao AppHost", ex);
        }
    }
}
