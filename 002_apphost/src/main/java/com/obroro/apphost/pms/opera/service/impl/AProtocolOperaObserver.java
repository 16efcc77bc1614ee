package com.obroro.apphost.pms.opera.service.impl;

/**
 *
 * Abstract class for another Observer Classes.
 *
 * @category Class extended to another Classes
 *
 *
 */
public abstract class AProtocolOperaObserver {

    protected JProcessProtocolOperaServiceImpl processesOpera;

    /**
     * Called once per parsed record; read the record from processesOpera.getProtocol().
     */
    public abstract void receivedAndSendProtocol();
}
