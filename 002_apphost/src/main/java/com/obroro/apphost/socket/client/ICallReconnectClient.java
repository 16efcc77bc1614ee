/*
 * Lets startup code ask the PMS client to keep reconnecting.
 */
package com.obroro.apphost.socket.client;

public interface ICallReconnectClient {

    /**
     * Drops the current connection and tries to connect again until it succeeds or the client is
     * stopped.
     */
    void callServiceReconnect();
}
