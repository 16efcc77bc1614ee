/*
 * A listening TCP server for the PMS: it starts on a port, stops, counts connections, broadcasts
 * text and forwards what it receives.
 */
package com.obroro.apphost.socket.server;

import java.util.function.Consumer;

public interface IServer {

    boolean isRunning();

    int getConnectionsCount();

    void sendToAllConnections(String text);

    /**
     * Listens on the port; false when it could not.
     */
    boolean start(int port);

    void stop();

    void setOnReceived(Consumer<String> receiver);
}
