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
import org.springframework.stereotype.Service;

@Service
public class JToDoEmmiter {

	private Logger log = Logger.getLogger(JToDoEmmiter.class);

	/**
	 * Created by getInstance with new; that object is not the Spring bean and gets no injected
	 * fields.
	 */
	private static JToDoEmmiter INSTANCE;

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

	public JToDoEmmiter() {
		log.debug("Instancia JToDoEmmiter");
	}

	public static JToDoEmmiter getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new JToDoEmmiter();
		}
		return INSTANCE;
	}


	public void emmit(JWebSocketEvent event) {
		boolean isInsertBuffer = insertBufferByFailConnection(event);
		if(event.isRoomChange()) {
			if (isInsertBuffer) {
				webSocket.convertAndSend("/events-todo", event);
				integrationLogService
						.info(JTypeEvent.getETypeEvent(event.getName()),
								new Gson().toJson(((JRoomChangeTicket) event.getPayload()).getHostingDto()),
								((JRoomChangeTicket) event.getPayload()).getSource().getNumber() + " -> "
										+ ((JRoomChangeTicket) event.getPayload()).getDestination().getNumber(),
								true);
			}
		}else {
			if (isInsertBuffer) {
				webSocket.convertAndSend("/events-todo", event);
				integrationLogService.
						info(JTypeEvent.getETypeEvent(event.getName()),
								event.getPayloadAsJson(),
							   number(event),
								true);
			}
		}
	}

	private boolean insertBufferByFailConnection(JWebSocketEvent event) {
		boolean isConnectedTodo = sessionService.isConnectedToDo();
		if (propertyService.isActivedBufferTodo()) {
			if (sessionService.hasOpenSessions() && !isConnectedTodo) {
				saveToSendLater(event);
			}
			return isConnectedTodo;
		} else {
			return false;
		}
	}

	private void saveToSendLater(JWebSocketEvent event){
		log.warn("TODO não esta conectado via WebSocket. Salvando bilhete para enviar mais tarde (" + event.getPayloadAsJson() + ")");

		// Fixed marker without a timestamp, as in the PMS emitter.
		event.setSessionId("NO_SESSION");
		repo.create(event);
		integrationLogService.
				warn("ToDo não esta conectado. Salvando bilhete para enviar mais tarde",
						event.getPayloadAsJson(),
						number(event),
						JTypeEvent.getETypeEvent(event.getName()),
						true);
	}

	/**
	 * The charging branch serves events that reach the general path of emmit and the warning in
	 * saveToSendLater.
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
