/*
 * Entry point that takes one raw protocol string from the PMS.
 */
package com.obroro.apphost.pms.cmnet.service;

public interface IProcessProtocolCmentService {
    void receivedProtocolPms(String protocol);
}
