/*
 * Writes JIntegrationLog entries through the repository. logErrorIntegration wraps a protocol
 * array and a message into a JSON string and saves it at ERROR level, with an empty room in place
 * of null.
 */
package com.obroro.apphost.log.api.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.ELevel;
import com.obroro.apphost.log.api.entities.JIntegrationLog;
import com.obroro.apphost.log.api.repositories.IIntegrationLogRepository;

import java.util.Arrays;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JLogsIntegration {

    @Autowired
    private IIntegrationLogRepository logRepository;

    public JLogsIntegration() {
    }

    public void logErrorIntegration(String[] protocol, String msg, String room, EIntegrationLog typeFacilities) {
        save(new JIntegrationLog(typeFacilities, createJSonErrorMsg(protocol, msg), ELevel.ERROR, room != null ? room : "", false));
    }

    public void save(JIntegrationLog integrationLog) {
        logRepository.save(integrationLog);
    }

    /**
     * The protocol is rendered with Arrays.toString, so {"A","B"} and "x" give {"protocol":"[A,
     * B]","error_msg":"x"}, and a null array gives the string "null".
     */
    public static String createJSonErrorMsg(String[] protocol, String msg) {

        ObjectMapper mapper = new ObjectMapper();

        ObjectNode obj = mapper.createObjectNode();
        obj.put("protocol", Arrays.toString(protocol));
        obj.put("error_msg", msg);
        return obj.toString();

    }


}
