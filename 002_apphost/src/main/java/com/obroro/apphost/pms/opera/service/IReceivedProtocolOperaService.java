package com.obroro.apphost.pms.opera.service;

/**
 * @category Receive protocol from PMS.
 *
 *
 */
public interface IReceivedProtocolOperaService {

    /**
     * One message may carry several STX/ETX-framed records; each is dispatched in order.
     */
    public void receivedProtocolPms(String message);

}
