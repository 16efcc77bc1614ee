/*
 * A single outbound TCP link to the PMS that connects, sends, reports its state and forwards the
 * text it receives.
 */
package com.obroro.apphost.socket.client;

import com.obroro.apphost.socket.JTcpConnection;

import java.util.function.Consumer;

public interface IClient {

    boolean isConnected();

    void sendToAllConnections(String text);

    JTcpConnection getClientConnected();

    /**
     * Connects to the PMS; false when it could not.
     */
    boolean connect(String host, int port);

    void disconnect();

    /**
     * Replaces the consumer that receives the text read from the link.
     */
    void setOnReceived(Consumer<String> receiver);
}
