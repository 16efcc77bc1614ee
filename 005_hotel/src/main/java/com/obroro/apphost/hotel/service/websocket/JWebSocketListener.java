package com.obroro.apphost.hotel.service.websocket;

import com.google.common.base.Strings;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EIntegrationLog;
import com.obroro.apphost.commons.entity.enums.EPBXType;
import com.obroro.apphost.commons.entity.enums.EPMS;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.hotel.service.JSessionService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.messaging.simp.stomp.StompHeaderAccessor;
import org.springframework.stereotype.Component;
import org.springframework.web.socket.messaging.SessionConnectEvent;
import org.springframework.web.socket.messaging.SessionDisconnectEvent;

@Component
public class JWebSocketListener {

    private Logger log = Logger.getLogger(JWebSocketListener.class);

    @Autowired
    private JSessionService service;

    @Autowired
    private JPropertyService propertyService;

    @Autowired
    private JIntegrationLogService integrationLogService;

    @EventListener
    public void onSessionDisconnectEvent(SessionDisconnectEvent event) {
    	String sessionId = event.getSessionId();
        // The session is removed before its type is looked up, so the logged type is whatever
        // getMapTypeUser still returns for this id after removal, or null if no entry remains.
        service.removeSession(sessionId);
        String type = service.getMapTypeUser().get(sessionId) ;
        String logEvent = "SessionId " + sessionId + " - " + type + " desconectou";
        // Written at warn level with the PROTOCOL category, so every disconnect shows up as a
        // warning in the integration log.
        integrationLogService.warn("protocol", logEvent, null, EIntegrationLog.PROTOCOL, false);
        log.warn(logEvent);
    }

    @EventListener
    public void onSessionConnectEvent(SessionConnectEvent event) {

        StompHeaderAccessor wrap = StompHeaderAccessor.wrap(event.getMessage());

        // Only the first value of type-user counts; a missing, empty or unrecognised value changes
        // nothing here, and the pms and pbx checks below still run.
        if (wrap.containsNativeHeader("type-user")) {
            String typeUser = wrap.getNativeHeader("type-user").get(0);

            if (!Strings.isNullOrEmpty(typeUser)) {
                switch (typeUser) {
                // Each known role saves its buffer flag as "true" and records the session under
                // that role, e.g. a header "Integrador PBX" sets PBX_BUFFER_ENABLED and calls
                // setPbx with this session id.
                case "Integrador PMS":
                    propertyService.save(JProperty.of(EPropertyName.PMS_BUFFER_ENABLED, "true"));
                    service.setPms(typeUser, wrap.getSessionId());
                    break;
                case "Integrador PBX":
                    propertyService.save(JProperty.of(EPropertyName.PBX_BUFFER_ENABLED, "true"));
                    service.setPbx(typeUser, wrap.getSessionId());
                    break;
                case "TODO":
                    service.setTodo(typeUser, wrap.getSessionId());
                    propertyService.save(JProperty.of(EPropertyName.TODO_BUFFER_ENABLED, "true"));
                    propertyService.save(JProperty.of(EPropertyName.HAS_TODO, "TODO"));
                    break;
                }
            }
        }

        // pms and pbx are alternatives: if a client sends both headers, only pms is read and pbx
        // is ignored.
        if (wrap.containsNativeHeader("pms")) {

            String pmsString = wrap.getNativeHeader("pms").get(0);
            EPMS pms = EPMS.getEnum(pmsString);
            // getEnum yields null for names it does not know; the method then logs a warning and
            // returns early, so no PMS property is written for this session.
            if (pms == null) {
                log.warn("PMS  " + pmsString + " não conhecido");
                integrationLogService.warn("SessionId: " + wrap.getSessionId() + " integração desconhecida - conectou", null,
                        null, EIntegrationLog.PROTOCOL, false);
                return;
            }
            log.debug("PMS recebido: " + pms + " session: " + wrap.getSessionId());
            integrationLogService.info(EIntegrationLog.PROTOCOL,
                "SessionId: " + wrap.getSessionId() + " Integrador PMS - conectou", null, false);
            // The enum constant's name, not the raw header text, is saved, so the stored PMS value
            // is always a known EPMS name.
            propertyService.save(JProperty.of(EPropertyName.PMS, pms.name()));
        }
        else if (wrap.containsNativeHeader("pbx")) {
            String pbxString = wrap.getNativeHeader("pbx").get(0);
            EPBXType pbx = EPBXType.getEnum(pbxString);
            if (pbx == null) {
                log.warn("PBX  " + pbxString + " não conhecido");
                integrationLogService.warn("SessionId: " + wrap.getSessionId() + " integração desconhecida - conectou", null,
                        null, EIntegrationLog.PROTOCOL, false);
                return;
            }
            log.debug("PBX recebido: " + pbx + " session: " + wrap.getSessionId());
            integrationLogService.info(EIntegrationLog.PROTOCOL,
                "SessionId: " + wrap.getSessionId() + " Integrador PBX - conectou", null, false);
            // As with pms, the stored PBX_TYPE is the resolved EPBXType name rather than the
            // header text.
            propertyService.save(JProperty.of(EPropertyName.PBX_TYPE, pbx.name()));
        } else {

        	log.info("Cliente " + wrap.getSessionId() + " Conectado");
        	// Reached only when neither pms nor pbx was sent; the log shows whatever role
        	// getMapTypeUser holds for this id, or null when it has none.
        	String logEvent = "SessionId: " + wrap.getSessionId() + " " + service.getMapTypeUser().get(wrap.getSessionId()) + " - conectou";
        	  integrationLogService.info(EIntegrationLog.PROTOCOL,
        			  logEvent, null, false);
        }
    }

}
