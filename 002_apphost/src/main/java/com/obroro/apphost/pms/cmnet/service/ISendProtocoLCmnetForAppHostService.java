package com.obroro.apphost.pms.cmnet.service;

/**
 * Send protocol {@code CMNET} application {@code APPHOST}
 */
public interface ISendProtocoLCmnetForAppHostService {

    /**
     * Each array holds the split fields: [0] is the type code and [1] the room.
     */
    void checkin(String[] chi);

    void checkout(String[] cho);

    void roomMove(String[] mud);

    void wakeUp(String[] wakeUpNew);

    void clearWakeUp(String[] wakeUpClean);

}
