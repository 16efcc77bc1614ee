/*
 * Each method receives one PMS record already split on the pipe character: element 0 is the record
 * type, and later elements are fields named by their two-letter prefix.
 */
package com.obroro.apphost.pms.opera.service;

/**
 * Interface to handle with send Interface to AppHost.
 *
 *
 */
public interface ISendProtocolOperaForAppHostService {

    public void checkin(String[] operaProtocol);

    public void checkout(String[] operaProtocol);

    public void guestChange(String[] operaProtocol);

    public void roomMove(String[] operaProtocol);

    public void wakeUpNew(String[] operaProtocol);

    public void wakeUpClear(String[] operaProtocol);

}
