/*
 * Starts or stops the TCP server; start reports whether it is listening.
 */
package com.obroro.apphost.socket.server;

public interface ITcpControllerServerManual {

    boolean start();

    void stop();
}
