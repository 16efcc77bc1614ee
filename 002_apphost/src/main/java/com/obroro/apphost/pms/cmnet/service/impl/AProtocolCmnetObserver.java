/*
 * Base for handlers that read the processor's current protocol when notified.
 */
package com.obroro.apphost.pms.cmnet.service.impl;

public abstract class AProtocolCmnetObserver {

    protected JProcessProtocolCmnetServiceImpl processCmnet;    

    public abstract void receivedAndManagementProtocol();
}
