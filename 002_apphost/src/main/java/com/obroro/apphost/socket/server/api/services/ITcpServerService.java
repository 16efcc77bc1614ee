/*
 * Service entry for starting and stopping the CMNet TCP server.
 */
package com.obroro.apphost.socket.server.api.services;

public interface ITcpServerService {

    void startTcpServer();

    void stopTcpServer();
}
