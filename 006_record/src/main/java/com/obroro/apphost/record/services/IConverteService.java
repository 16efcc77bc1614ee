/*
 * Converte contract, implemented by JConverteServiceImpl through ADeviceService. start must
 * succeed before getCurrentDatabase or applySettings, since both run over the same JTcpClient
 * connection.
 */
package com.obroro.apphost.record.services;

import com.obroro.apphost.record.tcp.JTcpClient;
import com.obroro.apphost.record.tcp.converte.JConverteIpDatabase;

/**
 * Reads and writes the settings of one Converte device at a time: start connects, stop
 * disconnects.
 */
public interface IConverteService {

    void start(String ip) throws Exception;

    void applySettings(JConverteIpDatabase database, boolean reboot) throws Exception;

    JConverteIpDatabase getCurrentDatabase() throws Exception;

    void stop();

    JTcpClient getTcpClient();

}
