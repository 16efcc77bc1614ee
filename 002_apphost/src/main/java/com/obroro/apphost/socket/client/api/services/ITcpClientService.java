/*
 * Controls the PMS TCP client and reports connect results as HTTP status codes.
 */
package com.obroro.apphost.socket.client.api.services;

public interface ITcpClientService {

    /**
     * @return HTTP status: 200 when connected, 503 when the PMS could not be reached
     */
    int connectClient();

    void disconnectClient();

    boolean isConnected();
}
