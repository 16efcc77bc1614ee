/*
 * Connection lifecycle for the PMS link: start-up, close, keep-alive, delayed swap, resending
 * buffered records, and teardown with optional reconnect.
 */
package com.obroro.apphost.pms.opera.service;

public interface IManagerConnectionOpera {

    public void enableModulesOpera();

    public void finalizeConnectionClientOpera();

    public void enablekeepAlive();

    public void operaSwap();

    public void sendBufferTickets();

    public void clearProcessAndReconnectClientOrNo(boolean reconnect);

}
