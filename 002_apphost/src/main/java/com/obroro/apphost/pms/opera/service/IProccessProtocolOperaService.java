package com.obroro.apphost.pms.opera.service;

/**
 * Process Protocol Opera.
 *
 *
 */
public interface IProccessProtocolOperaService {

    /**
     * Operations to process an {@link String} string containing a
     * Protocol Opera.
     *
     * @param messageProtocolOpera protocol message received by the client
     */
    public void proccessProtocolOpera(String messageProtocolOpera);

}
