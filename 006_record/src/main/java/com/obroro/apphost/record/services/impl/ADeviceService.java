/*
 * Moves a device's settings between a settings class and the device over one JTcpClient
 * connection. The settings are found by reflection: every non-static String field of the class is
 * one setting, and its field name is the key sent. start opens the connection. getCurrentDatabase
 * then reads each setting into a new instance, and applySettings writes the non-empty ones, saves
 * and optionally reboots. A device error or non-OK answer becomes an Exception that stops the
 * sequence at that step.
 */
package com.obroro.apphost.record.services.impl;

import com.obroro.apphost.record.tcp.JCommomAPI;
import com.obroro.apphost.record.tcp.JTcpClient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Settings transfer with a Chipway or Converte device over JTcpClient: one transaction per
 * setting, named after the field of the settings class.
 */
public abstract class ADeviceService<T> {

    private final Logger LOGGER = LoggerFactory.getLogger(getClass());

    @Autowired
    private JTcpClient tcpClient;

    /**
     * The settings class. It needs a no-argument constructor, which getCurrentDatabase calls.
     */
    private final Class<T> type;

    protected ADeviceService(Class<T> type) {
        this.type = type;
    }

    /**
     * Throws when the connection cannot be opened, so callers learn of the failure here instead of
     * at the first transaction.
     */
    public synchronized void start(String ip) throws Exception {
        if (!tcpClient.openConnection(ip)) {
            throw new Exception("Não foi possível conectar ao dispositivo " + ip);
        }
    }

    public void stop() {
        try {
            tcpClient.closeConnection();
        } catch (NullPointerException ex) {
            // never connected
        }
    }

    public JTcpClient getTcpClient() {
        return tcpClient;
    }

    /**
     * Each field gets the device's raw answer, without formatApiString, so NUL padding or blanks
     * the device sends are kept.
     */
    public T getCurrentDatabase() throws Exception {
        T database = type.getDeclaredConstructor().newInstance();
        for (Field field : settings()) {
            field.set(database, transaction(JCommomAPI.READ_SETTING, field.getName()));
        }
        return database;
    }

    /**
     * Fields that are null or "" are not sent, so a new instance, whose fields default to "",
     * writes only the values a caller filled in. If one write is refused, the exception stops the
     * loop before SAVE_SETTINGS, so the writes already sent are never stored.
     */
    public void applySettings(T database, boolean reboot) throws Exception {
        for (Field field : settings()) {
            Object value = field.get(database);
            if (value != null && !value.toString().isEmpty()) {
                // Example: field ipAddress with value "x" is sent as body "ipAddress=x".
                expectOk(transaction(JCommomAPI.WRITE_SETTING, field.getName() + "=" + value));
            }
        }
        expectOk(transaction(JCommomAPI.SAVE_SETTINGS, ""));
        if (reboot) {
            expectOk(transaction(JCommomAPI.REBOOT, ""));
        }
    }

    /**
     * Fields that are not String, and static ones, are skipped. The order follows
     * getDeclaredFields, which the JDK does not promise to be declaration order, so the order of
     * transactions may not match the source.
     */
    private Field[] settings() {
        Field[] fields = type.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true);
        }
        return java.util.Arrays.stream(fields).filter(f -> !Modifier.isStatic(f.getModifiers()) && f.getType() == String.class)
                .toArray(Field[]::new);
    }

    /**
     * JTcpClient reports failures as the answers tcp_timeout and tcp_error; these become
     * exceptions so no setting ever takes those texts as its value.
     */
    private String transaction(int command, String body) throws Exception {
        String answer = tcpClient.doEntireTransaction(command, body);
        LOGGER.debug("cmd {} [{}] -> [{}]", command, body, answer);
        if ("tcp_timeout".equals(answer)) {
            throw new Exception("Dispositivo não respondeu (tempo esgotado)");
        } else if ("tcp_error".equals(answer)) {
            throw new Exception("Erro de comunicação com o dispositivo");
        }
        return answer;
    }

    private void expectOk(String answer) throws Exception {
        if (!JCommomAPI.OK.equals(answer)) {
            throw new Exception("Dispositivo recusou a configuração: " + answer);
        }
    }

}
