/*
 * Starts or stops the PMS TCP client; start reports success.
 */
package com.obroro.apphost.socket.client;

public interface ITcpControllerClientManual {

    boolean start();

    void stop();
}
