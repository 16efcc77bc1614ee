/*
 * Chipway contract, implemented by JChipwayServiceImpl through ADeviceService. start must succeed
 * before getCurrentDatabase or applySettings, since both run over the same JTcpClient connection.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.tcp.JTcpClient;
import com.obroro.apphost.record.tcp.chipway.JChipwayIpDatabase;

/**
 * Reads and writes the settings of one Chipway device at a time: start connects, stop
 * disconnects.
 */
public interface IChipwayService {

    void start(String ip) throws Exception;

    void applySettings(JChipwayIpDatabase database, boolean reboot) throws Exception;

    JChipwayIpDatabase getCurrentDatabase() throws Exception;

    void stop();

    JTcpClient getTcpClient();

}
