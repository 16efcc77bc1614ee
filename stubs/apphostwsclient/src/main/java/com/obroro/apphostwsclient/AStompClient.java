/*
 * Stand-in for the maker's websocket client library (com.obroro.apphostwsclient): the STOMP link
 * with the guest center (005) that the integrator clients share.
 *
 * It connects over a plain WebSocket to <AppHost host>/guestcenter/apphostWS (host given with or
 * without http(s)://, mapped to ws(s)://), sends the CONNECT native headers "type-user" and
 * "pms" or "pbx", subscribes to its destination, reads each event {"name", "timestamp",
 * "payload"}, hands the payload to the listener of that name and then answers on
 * /app/events/response with {"timestamp": <event timestamp>}. A lost or failed connection is
 * tried again every 10 s until the client is disconnected without reconnection.
 */
package com.obroro.apphostwsclient;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.converter.MappingJackson2MessageConverter;
import org.springframework.messaging.simp.stomp.StompCommand;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;

abstract class AStompClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(AStompClient.class);
    private static final String ENDPOINT = "/guestcenter/apphostWS";
    private static final String RESPONSE_DESTINATION = "/app/events/response";
    private static final long RECONNECT_DELAY_MS = 10000;
    private static final long CONNECT_TIMEOUT_S = 15;
    private static final Gson GSON = new Gson();

    private final String typeUser;
    private final String destination;
    private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    private final WebSocketStompClient stompClient;

    private volatile String appHostHost;
    private volatile StompSession session;
    private volatile boolean reconnect;
    private ScheduledFuture<?> pendingReconnect;

    protected AStompClient(String appHostHost, String typeUser, String destination) {
        this.appHostHost = appHostHost;
        this.typeUser = typeUser;
        this.destination = destination;
        scheduler.setPoolSize(1);
        scheduler.setDaemon(true);
        scheduler.setThreadNamePrefix("apphost-ws-");
        scheduler.initialize();
        stompClient = new WebSocketStompClient(new StandardWebSocketClient());
        stompClient.setMessageConverter(new MappingJackson2MessageConverter());
        stompClient.setTaskScheduler(scheduler);
    }

    /** The CONNECT header that names the PMS or the PBX: {name, value}; no header while value is null. */
    protected abstract String[] systemHeader();

    /** Hands the payload of the event to the listener of that event name. */
    protected abstract void dispatch(String name, JsonElement payload);

    /** Called after each successful connection and subscription. */
    protected void connected() {
    }

    public boolean isConnected() {
        StompSession current = session;
        return current != null && current.isConnected();
    }

    public String getAppHostHost() {
        return appHostHost;
    }

    public void setAppHostHost(String appHostHost) {
        this.appHostHost = appHostHost;
    }

    /**
     * Connects and waits for the guest center's answer. A failure is logged and the connection is
     * tried again every 10 s until close(false).
     */
    protected void open() throws InterruptedException {
        synchronized (this) {
            reconnect = true;
            cancelPendingReconnect();
        }
        if (isConnected()) {
            return;
        }
        try {
            attempt().get(CONNECT_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException | RuntimeException ex) {
            LOGGER.error("{}: falha ao conectar ao AppHost {}: {}", typeUser, appHostHost, ex.toString());
            scheduleReconnect();
        }
    }

    /** Disconnects; with reconnect the connection is tried again later, otherwise it stays down. */
    protected void close(boolean reconnect) {
        StompSession current;
        synchronized (this) {
            this.reconnect = reconnect;
            cancelPendingReconnect();
            current = session;
            session = null;
        }
        if (current != null && current.isConnected()) {
            current.disconnect();
        }
        LOGGER.info("{}: desconectado do AppHost {}", typeUser, appHostHost);
        scheduleReconnect();
    }

    protected static <T> void deliver(Consumer<T> listener, JsonElement payload, Class<T> type) {
        if (listener == null) {
            LOGGER.warn("Nenhum listener registrado para {}", type.getSimpleName());
            return;
        }
        listener.accept(GSON.fromJson(payload, type));
    }

    private ListenableFuture<StompSession> attempt() {
        StompHeaders connectHeaders = new StompHeaders();
        connectHeaders.add("type-user", typeUser);
        String[] system = systemHeader();
        if (system[1] != null) {
            connectHeaders.add(system[0], system[1]);
        }
        return stompClient.connect(wsUrl(), new WebSocketHttpHeaders(), connectHeaders, new JSessionHandler());
    }

    private String wsUrl() {
        String host = appHostHost == null ? "" : appHostHost.trim().replaceAll("/+$", "");
        if (host.regionMatches(true, 0, "https://", 0, 8)) {
            host = "wss://" + host.substring(8);
        } else if (host.regionMatches(true, 0, "http://", 0, 7)) {
            host = "ws://" + host.substring(7);
        } else if (!host.regionMatches(true, 0, "ws://", 0, 5) && !host.regionMatches(true, 0, "wss://", 0, 6)) {
            host = "ws://" + host;
        }
        return host + ENDPOINT;
    }

    private synchronized void scheduleReconnect() {
        if (!reconnect || pendingReconnect != null) {
            return;
        }
        pendingReconnect = scheduler.schedule(this::reconnectNow, new Date(System.currentTimeMillis() + RECONNECT_DELAY_MS));
    }

    private void reconnectNow() {
        synchronized (this) {
            pendingReconnect = null;
            if (!reconnect || isConnected()) {
                return;
            }
        }
        try {
            attempt().get(CONNECT_TIMEOUT_S, TimeUnit.SECONDS);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException | RuntimeException ex) {
            LOGGER.warn("{}: nova tentativa de conexão ao AppHost {} falhou: {}", typeUser, appHostHost, ex.toString());
            scheduleReconnect();
        }
    }

    private void cancelPendingReconnect() {
        if (pendingReconnect != null) {
            pendingReconnect.cancel(false);
            pendingReconnect = null;
        }
    }

    private void acknowledge(StompSession current, long timestamp) {
        current.send(RESPONSE_DESTINATION, Collections.singletonMap("timestamp", timestamp));
    }

    private class JSessionHandler extends StompSessionHandlerAdapter {

        @Override
        public void afterConnected(StompSession newSession, StompHeaders connectedHeaders) {
            session = newSession;
            newSession.subscribe(destination, new StompFrameHandler() {
                @Override
                public Type getPayloadType(StompHeaders headers) {
                    return JsonNode.class;
                }

                @Override
                public void handleFrame(StompHeaders headers, Object payload) {
                    handleEvent(newSession, payload.toString());
                }
            });
            LOGGER.info("{}: conectado ao AppHost {}, inscrito em {}", typeUser, wsUrl(), destination);
            try {
                connected();
            } catch (RuntimeException ex) {
                LOGGER.error(typeUser + ": falha no listener de conexão", ex);
            }
        }

        @Override
        public void handleException(StompSession s, StompCommand command, StompHeaders headers, byte[] payload, Throwable ex) {
            LOGGER.error(typeUser + ": erro no frame STOMP " + command, ex);
        }

        @Override
        public void handleTransportError(StompSession s, Throwable ex) {
            LOGGER.warn("{}: conexão com o AppHost perdida ou recusada: {}", typeUser, ex.toString());
            if (!isConnected()) {
                scheduleReconnect();
            }
        }
    }

    private void handleEvent(StompSession current, String json) {
        try {
            JsonObject event = JsonParser.parseString(json).getAsJsonObject();
            String name = event.get("name").getAsString();
            LOGGER.debug("{}: evento {} recebido", typeUser, name);
            dispatch(name, event.get("payload"));
            if (event.has("timestamp") && !event.get("timestamp").isJsonNull()) {
                acknowledge(current, event.get("timestamp").getAsLong());
            }
        } catch (RuntimeException ex) {
            LOGGER.error(typeUser + ": falha ao tratar evento " + json, ex);
        }
    }
}
