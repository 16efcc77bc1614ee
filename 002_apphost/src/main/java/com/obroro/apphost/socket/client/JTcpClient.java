/*
 * connect opens a socket and starts a daemon reader thread on a JTcpConnection, which passes its
 * text to the current receiver and calls lost when it ends. disconnect closes the link on purpose:
 * close clears the connection's open flag before the reader finishes, so the reader skips lost.
 * Only the manual path then logs the disconnect and notifies the Opera manager with false.
 */
package com.obroro.apphost.socket.client;

import com.obroro.apphost.log.api.entities.JConnectionLog;
import com.obroro.apphost.pms.opera.service.IManagerConnectionOpera;
import com.obroro.apphost.settings.api.services.IConnectionLogService;
import com.obroro.apphost.socket.JTcpConnection;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TCP client of the PMS (Opera/Micros). A connection lost without a stop clears the Opera link and
 * asks for a reconnect.
 */
public class JTcpClient implements IClient {

    private static final Logger log = LoggerFactory.getLogger(JTcpClient.class);

    private volatile JTcpConnection connection;
    /**
     * The default logs any text that arrives before setOnReceived. The field is volatile so reader
     * threads see a later replacement.
     */
    private volatile Consumer<String> receiver = text -> log.warn("Protocolo sem destino: {}", text);

    @Autowired
    private IConnectionLogService connectionLogService;

    /**
     * The Opera manager is fetched through ObjectProvider on each use, so it need not exist when
     * this client is built.
     */
    @Autowired
    private ObjectProvider<IManagerConnectionOpera> managerConnOpera;

    @Override
    public synchronized boolean connect(String host, int port) {
        // An open link is reused, so repeated calls never open a second socket, even if a
        // different host is passed.
        if (isConnected()) {
            return true;
        }
        try {
            Socket socket = new Socket();
            // The connect gives up after 5000 ms. A port outside 0 to 65535 makes
            // InetSocketAddress throw IllegalArgumentException, which is caught below.
            socket.connect(new InetSocketAddress(host, port), 5000);
            // The lambda reads the receiver field on each text instead of capturing its value, so
            // setOnReceived also applies to a link that is already open.
            connection = new JTcpConnection(socket, text -> receiver.accept(text), this::lost);
            Thread reader = new Thread(connection, "AppHost_TCP_Client");
            // The thread is a daemon, so the reader does not keep the JVM running.
            reader.setDaemon(true);
            reader.start();
            log.info("Conectado ao PMS {}:{}", host, port);
            // saveLog swallows any failure from the log service, so a database error cannot fail a
            // connect that succeeded.
            saveLog(JConnectionLog.logForMicros(JConnectionLog.Type.CONNECTED, host + ":" + port));
            return true;
        } catch (IOException | IllegalArgumentException ex) {
            log.error("Não foi possivel conectar ao PMS {}:{}: {}", host, port, ex.getMessage());
            return false;
        }
    }

    private void lost(JTcpConnection conn) {
        log.warn("Conexão com o PMS perdida");
        saveLog(JConnectionLog.logForMicros(JConnectionLog.Type.DISCONNECTED, "Conexão perdida"));
        // true is passed here for an unplanned loss; disconnect passes false.
        managerConnOpera.getObject().clearProcessAndReconnectClientOrNo(true);
    }

    @Override
    public synchronized void disconnect() {
        // The field is read once into a local, so the check and the close act on the same
        // connection.
        JTcpConnection conn = connection;
        if (conn != null && conn.isOpen()) {
            // The Opera manager is told before the socket closes. The reader then finds open
            // already false and skips lost.
            managerConnOpera.getObject().clearProcessAndReconnectClientOrNo(false);
            conn.close();
            saveLog(JConnectionLog.logForMicros(JConnectionLog.Type.DISCONNECTED, "Desconectado"));
        }
    }

    private void saveLog(JConnectionLog connectionLog) {
        try {
            connectionLogService.save(connectionLog);
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    /**
     * Also false after the peer has closed the link, because the connection reports its socket
     * state.
     */
    @Override
    public boolean isConnected() {
        return connection != null && connection.isOpen();
    }

    /**
     * The text goes only to the single link and is dropped silently when there is no link.
     */
    @Override
    public void sendToAllConnections(String text) {
        if (isConnected()) {
            connection.send(text);
        }
    }

    /**
     * May return a closed connection, or null before the first connect.
     */
    @Override
    public JTcpConnection getClientConnected() {
        return connection;
    }

    @Override
    public void setOnReceived(Consumer<String> receiver) {
        this.receiver = receiver;
    }
}
