/*
 * Writes integration log rows at INFO, WARN and ERROR levels, and removes old ones by date. info
 * stores the message text as given. warn and error first wrap protocol and message in a small JSON
 * object. Every entry is inserted through create on its own connection. The overloads without
 * sentMessage pass null for it.
 */
package com.obroro.apphost.database.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obroro.apphost.commons.entity.JIntegrationLogServer;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.database.JConnectionManager;
import com.obroro.apphost.database.dao.JIntegrationLogDAO;

import java.sql.Connection;

import org.joda.time.DateTime;

public class JIntegrationLogService extends ABaseService<JIntegrationLogServer> {

    public JIntegrationLogService() {
        super(new JIntegrationLogDAO());
    }

    /**
     * Only delegates to the base create. All the log methods below insert through this single
     * point.
     */
    @Override
    public void create(JIntegrationLogServer entity) {
        super.create(entity);
    }

    public void info(EIntegrationLog eIntegrationLog, String msg, String number) {
        info(eIntegrationLog, msg, number, null);
    }

    /**
     * The number argument takes the same constructor position that warn and error fill with room.
     */
    public void info(EIntegrationLog eIntegrationLog, String msg, String number, Boolean sentMessage) {
        JIntegrationLogServer log = new JIntegrationLogServer(eIntegrationLog, msg, ELevel.INFO, number, sentMessage);
        create(log);
    }

    public void error(String protocol, String msg, String room, EIntegrationLog typeFacilities) {
      error(protocol, msg, room, typeFacilities, null);
    }

    public void error(String protocol, String msg, String room, EIntegrationLog typeFacilities, Boolean sentMessage) {
        create(new JIntegrationLogServer(typeFacilities, createJSonErrorMsg(protocol, msg), ELevel.ERROR, room, sentMessage));
    }

    public void warn(String protocol, String msg, String room, EIntegrationLog typeFacilities) {
      warn(protocol, msg, room, typeFacilities, null);
    }

    public void warn(String protocol, String msg, String room, EIntegrationLog typeFacilities, Boolean sentMessage) {
        create(new JIntegrationLogServer(typeFacilities, createJSonErrorMsg(protocol, msg), ELevel.WARN, room, sentMessage));
    }

    /**
     * Builds compact JSON with Jackson. For example, protocol "PMS" and message "timeout" give
     * {"protocol":"PMS","error_msg":"timeout"}, and quotes inside the message are escaped.
     */
    private String createJSonErrorMsg(String protocol, String msg) {
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode obj = mapper.createObjectNode();
        obj.put("protocol", protocol);
        obj.put("error_msg", msg);
        return obj.toString();
    }

    /**
     * Hands the cutoff to the DAO on its own connection and wraps any Exception unchecked.
     */
    public void deleteByDateEventLT(final DateTime dateTime) {
        try (Connection conn = JConnectionManager.getInstance().getConnection()) {
            ((JIntegrationLogDAO) dao).deleteByDateEventLT(conn, dateTime);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
