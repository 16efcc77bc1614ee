/*
 * Publishes events to the PBX integrator on the STOMP destination "/events-pbx" and records each
 * send in the integration log. emmit first asks insertBufferByFailConnection whether to send. When
 * the PBX buffer property is on and sessions exist without a PBX one, that check stores the event
 * in repo for later delivery. The logged number comes from the charging source, the room of a
 * mailbox extension, or the payload's room number.
 */
package com.obroro.apphost.hotel.service;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.websocket.JChargingTicket;
import com.obroro.apphost.commons.entity.websocket.JPBXMailboxTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.util.JTypeEvent;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;
import org.springframework.stereotype.Service;

@Service
public class JPBXEmmiter {

   private Logger log = Logger.getLogger(JPBXEmmiter.class);

   /**
    * Shared instance built by getInstance with new, outside the Spring container, so it is a
    * different object from the injected bean.
    */
   private static JPBXEmmiter INSTANCE;
   
	@Autowired
	private SimpMessagingTemplate webSocket;
	
	@Autowired
	private JSessionService sessionService;
	
	@Autowired
	private JWebSocketEventService repo;
	
	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private JRoomService roomService;

	@Autowired
	private JPropertyService propertyService;

	public static JPBXEmmiter getInstance() {
      if (INSTANCE == null) {
         INSTANCE = new JPBXEmmiter();
      }

      return INSTANCE;
   }
	
	/**
	 * Sending happens only when the check returns true, which needs both the PBX buffer property
	 * on and a PBX session open; with the property off nothing is sent or stored.
	 */
	public void emmit(JWebSocketEvent event) {
		boolean isInsertBuffer = insertBufferByFailConnection(event);
		
		if(isInsertBuffer){
			webSocket.convertAndSend("/events-pbx", event);
			integrationLogService.info(
					JTypeEvent.getETypeEvent(event.getName()), 
					event.getPayloadAsJson(),
					number(event),
					true);
		}
	}

	private String number(JWebSocketEvent event) {
		String number = "";
		if(event.isChargingEvent()){
			number = ((JChargingTicket) event.getPayload()).getSource();
		}else{
			if (EEvent.PBX_MAILBOX == event.getName()) {
				// The payload JSON is cut from the first {"exten up to, but not including, its
				// last character, and that slice is parsed as a JPBXMailboxTicket to find the
				// extension whose room supplies the number.
				JPBXMailboxTicket pbxMailbox = new Gson().fromJson(event.getPayloadAsJson().substring(event.getPayloadAsJson().indexOf("{\"exten"), event.getPayloadAsJson().length()-1), JPBXMailboxTicket.class);
				JRoom room = roomService.readRoomByExtension(pbxMailbox.getExtension().getExtensionNumber());
				number = room.getNumber();
			} else {
				number = event.getPayload().getRoomNumber();
			}
		}
		
		return number;
	}

	/**
	 * Returns whether a PBX session is open, or false when the property is off. An event is stored
	 * only if some session is registered yet none is the PBX, so with no sessions at all it is
	 * neither sent nor stored.
	 */
	private boolean insertBufferByFailConnection(JWebSocketEvent event) {
		boolean isConnectedPBX = sessionService.isConnectedPBX();
		if (propertyService.isActivedBufferPbx()) {
			if (sessionService.hasOpenSessions() && !isConnectedPBX) {
				saveToSendLater(event);
			}
			return isConnectedPBX;
		} else {
			return false;
		}
	}

	private void saveToSendLater(JWebSocketEvent event){
		log.error("Não há nenhum cliente conectado no WS. Salvando bilhete para enviar mais tarde (" + event.getPayloadAsJson() + ")");
		
		// Stored events are marked with NO_SESSION- followed by the event timestamp.
		event.setSessionId("NO_SESSION-"+event.getTimestamp());
		repo.create(event);
		integrationLogService.warn("Integrador PBX não esta conectado. Salvando bilhete para enviar mais tarde",
				event.getPayloadAsJson(),
				number(event),
				JTypeEvent.getETypeEvent(event.getName()),
				true);
	}

}
