/*
 * Publishes events to the PMS integrator on "/events" and writes an integration log entry for each
 * send, or buffers the event in repo when the PMS is not connected. emmit runs the buffer check
 * once, then branches on charging events, room changes and everything else. All three branches
 * send the same event and differ only in what they log. Room changes log the hosting DTO as JSON
 * and a "source -> destination" room pair, while the others log the payload JSON and the number
 * picked by number.
 */
package com.obroro.apphost.hotel.service;

import com.google.gson.Gson;
import com.obroro.apphost.commons.entity.websocket.JChargingTicket;
import com.obroro.apphost.commons.entity.websocket.JRoomChangeTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JWebSocketEventService;
import com.obroro.apphost.hotel.util.JTypeEvent;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.messaging.simp.SimpMessagingTemplate;

public class JPMSEmmiter {

	private Logger log = Logger.getLogger(JPMSEmmiter.class);
	private static JPMSEmmiter INSTANCE;
	
	@Autowired
	private SimpMessagingTemplate webSocket;
	
	@Autowired
	private JSessionService sessionService;
	
	@Autowired
	private JWebSocketEventService repo;
	
	@Autowired
	private JIntegrationLogService integrationLogService;

	@Autowired
	private JPropertyService propertyService;

	public JPMSEmmiter() {
		log.debug("Instancia JEventEmmiter");
	}

	public static JPMSEmmiter getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JPMSEmmiter();
		}
		return INSTANCE;
	}


	/**
	 * The buffer check runs before branching, so an event may be stored by it and still not be
	 * sent; sending needs the PMS buffer property on and a PMS session open.
	 */
	public void emmit(JWebSocketEvent event) {
		boolean isInsertBuffer = insertBufferByFailConnection(event);
		if (event.isChargingEvent()) {
			if (isInsertBuffer) {
				webSocket.convertAndSend("/events", event);
				integrationLogService.
						info(JTypeEvent.getETypeEvent(event.getName()),
								event.getPayloadAsJson(),
								number(event),
								true);
			}
		} else if(event.isRoomChange()){
			if(isInsertBuffer){
				webSocket.convertAndSend("/events", event);
				// For a room change from 101 to 205 the logged number reads "101 -> 205".
				integrationLogService
						.info(JTypeEvent.getETypeEvent(event.getName()),
								new Gson().toJson(((JRoomChangeTicket)event.getPayload()).getHostingDto()),
								((JRoomChangeTicket)event.getPayload()).getSource().getNumber() +" -> "
										+ ((JRoomChangeTicket)event.getPayload()).getDestination().getNumber(),
								true);
			}
		} else {
			if(isInsertBuffer){
				webSocket.convertAndSend("/events", event);
				integrationLogService.
						info(JTypeEvent.getETypeEvent(event.getName()),
								event.getPayloadAsJson(),
							number(event),
								true);
			}
		}
	}

	/**
	 * Mirrors the PBX check: true only when the PMS buffer property is on and a session labelled
	 * "Integrador PMS" is open; the event is stored when sessions exist but none is the PMS.
	 */
	private boolean insertBufferByFailConnection(JWebSocketEvent event) {
		boolean isConnectedPMS = sessionService.isConnectedPMS();


		if (propertyService.isActivedBufferPms()) {
			if (sessionService.hasOpenSessions() && !isConnectedPMS) {
				saveToSendLater(event);
			}
			return isConnectedPMS;
		} else {
			return false;
		}
	}

	private void saveToSendLater(JWebSocketEvent event){
		log.warn("Integrador PMS não esta conectado. Salvando bilhete para enviar mais tarde (" + event.getPayloadAsJson() + ")");
		
		// Unlike the PBX emitter, the marker here is the fixed "NO_SESSION" without a timestamp.
		event.setSessionId("NO_SESSION");
		repo.create(event);
		integrationLogService.
				warn("Integrador PMS não esta conectado. Salvando bilhete para enviar mais tarde",
						event.getPayloadAsJson(),
						number(event),
						JTypeEvent.getETypeEvent(event.getName()),
						true);
	}

	/**
	 * Picks the charging source, then the room-change source room number, then the payload room
	 * number, in that order of checks.
	 */
	private String number(JWebSocketEvent event) {
		String number = "";
		if(event.isChargingEvent()){
			number = ((JChargingTicket) event.getPayload()).getSource();
		} else if(event.isRoomChange()) {
			number = ((JRoomChangeTicket) event.getPayload()).getSource().getNumber();
		} else {
			number = event.getPayload().getRoomNumber();
		}
		
		return number;
	}
}
