/*
 * start opens a ServerSocket and a daemon accept thread. Each accepted socket becomes a
 * JTcpConnection kept in a list, with its own daemon reader thread, and its text goes to the
 * current receiver. When the peer closes, the reader's callback calls closed, which removes the
 * connection and logs it. stop closes each connection itself and calls closed directly, because
 * those readers then skip the callback.
 */
package com.obroro.apphost.socket.server;

import com.obroro.apphost.log.api.entities.JConnectionLog;
import com.obroro.apphost.settings.api.services.IConnectionLogService;
import com.obroro.apphost.socket.JTcpConnection;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * TCP server to which the PMS (CMNet) connects. Each connection is read on its own thread, and
 * connects and disconnects go to the connection log.
 */
public class JTcpServer implements IServer {

    private static final Logger log = LoggerFactory.getLogger(JTcpServer.class);

    /**
     * The single instance is created eagerly and reached through getInstance; the private
     * constructor blocks other instances.
     */
    private static final JTcpServer INSTANCE = new JTcpServer();

    /**
     * Copy-on-write, so sendToAllConnections and stop iterate over a snapshot while reader threads
     * add or remove connections.
     */
    private final List<JTcpConnection> connections = new CopyOnWriteArrayList<>();
    private volatile ServerSocket serverSocket;
    /**
     * The default logs any text that arrives before setOnReceived. The field is volatile so reader
     * threads see a later replacement.
     */
    private volatile Consumer<String> receiver = text -> log.warn("Protocolo sem destino: {}", text);

    @Autowired
    private IConnectionLogService connectionLogService;

    private JTcpServer() {
    }

    public static JTcpServer getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized boolean start(int port) {
        // When already listening, start returns true without rebinding, even if a different port
        // is passed.
        if (isRunning()) {
            return true;
        }
        try {
            serverSocket = new ServerSocket(port);
            Thread accept = new Thread(this::acceptLoop, "AppHost_TCP_Server_" + port);
            accept.setDaemon(true);
            accept.start();
            log.info("Servidor TCP iniciado na porta {}", port);
            return true;
        } catch (IOException ex) {
            log.error("Não foi possivel iniciar o servidor TCP na porta {}: {}", port, ex.getMessage());
            // Reset so that isRunning stays false after a failed bind.
            serverSocket = null;
            return false;
        }
    }

    private void acceptLoop() {
        // The socket is captured once, so this loop serves only the socket that started it and
        // ends when that socket is closed.
        ServerSocket ss = serverSocket;
        while (ss != null && !ss.isClosed()) {
            try {
                // accept blocks until a client connects. When stop closes the socket, accept
                // throws and the loop ends.
                Socket socket = ss.accept();
                // The lambda reads the receiver field on each text, so a later setOnReceived
                // reaches connections that are already open.
                JTcpConnection conn = new JTcpConnection(socket, text -> receiver.accept(text), this::closed);
                // The connection is added before its reader starts, so one that closes at once is
                // still removed instead of being left in the list.
                connections.add(conn);
                log.info("Cliente conectado: {}", conn.getHost());
                saveLog(JConnectionLog.logForCMNet(conn.getHost(), JConnectionLog.Type.CONNECTED));
                Thread reader = new Thread(conn, "AppHost_TCP_Server_Client_" + conn.getHost());
                reader.setDaemon(true);
                reader.start();
            } catch (IOException ex) {
                // Exceptions after the socket is closed are expected and are not logged. Other
                // exceptions are logged and the loop keeps accepting.
                if (!ss.isClosed()) {
                    log.error("", ex);
                }
            }
        }
    }

    /**
     * Runs on the reader thread when the peer closes, and from stop through closeConnection.
     */
    private void closed(JTcpConnection conn) {
        connections.remove(conn);
        log.info("Cliente desconectado: {}", conn.getHost());
        saveLog(JConnectionLog.logForCMNet(conn.getHost(), JConnectionLog.Type.DISCONNECTED));
    }

    private void saveLog(JConnectionLog connectionLog) {
        try {
            connectionLogService.save(connectionLog);
        } catch (Exception ex) {
            log.error("", ex);
        }
    }

    @Override
    public synchronized void stop() {
        // Closing the socket ends the accept loop. Setting it to null marks the server as stopped
        // for isRunning and start.
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ex) {
                log.debug("", ex);
            }
            serverSocket = null;
        }
        // Each connection is closed before closed runs, so its reader finds open false and skips
        // the callback. Each connection still gets one DISCONNECTED log.
        connections.forEach(this::closeConnection);
        log.info("Servidor TCP parado");
    }

    private void closeConnection(JTcpConnection conn) {
        conn.close();
        closed(conn);
    }

    /**
     * True only between a successful start and stop, and while the socket has not been closed some
     * other way.
     */
    @Override
    public boolean isRunning() {
        return serverSocket != null && !serverSocket.isClosed();
    }

    @Override
    public int getConnectionsCount() {
        return connections.size();
    }

    @Override
    public void sendToAllConnections(String text) {
        // Sends to each connection in turn. A closed connection only logs a warning inside send.
        connections.forEach(conn -> conn.send(text));
    }

    @Override
    public void setOnReceived(Consumer<String> receiver) {
        this.receiver = receiver;
    }
}
