/*
 * Connects and disconnects the PMS client for callers, and runs the reconnect loop on one daemon
 * scheduler thread. Every method that touches the reconnect future is synchronized on this
 * service. A manual connect or disconnect first cancels any scheduled reconnect, so an earlier
 * loop does not keep retrying after that choice.
 */
package com.obroro.apphost.socket.client.api.services.impl;

import com.obroro.apphost.socket.client.ICallReconnectClient;
import com.obroro.apphost.socket.client.IClient;
import com.obroro.apphost.socket.client.ITcpControllerClientManual;
import com.obroro.apphost.socket.client.api.services.ITcpClientService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class JTcpClientServiceImpl implements ITcpClientService, ICallReconnectClient {

    private static final Logger log = LoggerFactory.getLogger(JTcpClientServiceImpl.class);

    @Autowired
    private ITcpControllerClientManual clientManual;

    @Autowired
    private IClient client;

    /**
     * The default is 10 seconds. It is also the first delay, so the first retry waits a full
     * period.
     */
    @Value("${pms.tcp.client.reconnect.seconds:10}")
    private int reconnectSeconds;

    /**
     * With a single thread, at most one reconnect attempt runs at a time. The thread is a daemon,
     * so it does not keep the JVM running.
     */
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "AppHost_TCP_Client_Reconnect");
        t.setDaemon(true);
        return t;
    });

    /**
     * Non-null while a loop is scheduled; cancelReconnect clears it.
     */
    private ScheduledFuture<?> reconnect;

    @Override
    public synchronized int connectClient() {
        cancelReconnect();
        // 200 when the client connected or was already connected, 503 otherwise.
        return clientManual.start() ? 200 : 503;
    }

    @Override
    public synchronized void disconnectClient() {
        cancelReconnect();
        clientManual.stop();
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public synchronized void callServiceReconnect() {
        // A loop that is still scheduled is kept, so repeated calls do not stack loops.
        if (reconnect != null && !reconnect.isDone()) {
            return;
        }
        log.info("Reconectando ao PMS a cada {} s", reconnectSeconds);
        // A fixed delay counts from the end of each attempt, which can take up to the 5-second
        // connect timeout. With 10 s, attempts start roughly 10 to 15 s apart.
        reconnect = executor.scheduleWithFixedDelay(() -> {
            if (client.isConnected()) {
                client.disconnect();
            }
            // On success the task cancels its own future. cancel(false) lets the current run
            // finish.
            if (clientManual.start()) {
                cancelReconnect();
            }
        }, reconnectSeconds, reconnectSeconds, TimeUnit.SECONDS);
    }

    /**
     * cancel(false) never interrupts an attempt that is in progress.
     */
    private synchronized void cancelReconnect() {
        if (reconnect != null) {
            reconnect.cancel(false);
            reconnect = null;
        }
    }
}
