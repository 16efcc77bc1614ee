package com.obroro.apphost.hotel.service;

import com.obroro.apphost.commons.entity.enums.EEvent;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JIntegrationLogService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JWebSocketEventService;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class JWebSocketMessageScheduler {
	private static final Logger log = Logger.getLogger(JWebSocketMessageScheduler.class);
	@Autowired
	private JSessionService sessionService;
	@Autowired
	private JPMSEmmiter pmsEmmiter;
	@Autowired
	private JPBXEmmiter pbxEmmiter;
	@Autowired
	private JToDoEmmiter todoEmmiter;
	@Autowired
	private JWebSocketEventService messageService;
	@Autowired
	private JIntegrationLogService integrationLogService;
	@Autowired
	private JPropertyService propertyService;
	
	//Executa a cada minuto
	@Scheduled(fixedRate = 60000)
	public void tryResendMessagesWithoutSession() {
		// The connection flags are read once per run, so a connection that opens or drops mid-run
		// is not seen until the next run a minute later.
		boolean isConnectedPMS = sessionService.isConnectedPMS();
		boolean isConnectedPBX = sessionService.isConnectedPBX();
		boolean isConnectedTODO = sessionService.isConnectedToDo(); 
		
		if(sessionService.hasOpenSessions() && (isConnectedPMS || isConnectedPBX || isConnectedTODO)) {
			List<JWebSocketEvent> messages = messageService.readAllLimit();
			if(!messages.isEmpty()) {
				log.trace("Tentando reenviar mensagens que não foram enviadas devido a falta de cliente conectado");
				messages.stream().forEach(m -> {
					if (propertyService.isActivedBufferPms()) { //Controle de envio de bilhetes do PMS por configuração
						// A PMS event whose integrator is not connected stays in the buffer for a
						// later run; only a connected target gets the delete-and-emit.
						if (isConnectedPMS && isTypeEventPms(m)) {
							messageService.delete(m.getId());
							pmsEmmiter.emmit(m);
							log.warn("Enviado bilhete do buffer para o Integrador PMS - " + m.getPayloadAsJson());
						}	
					} else {
						if (isTypeEventPms(m)) {
							// With PMS buffering switched off, one PMS event purges every buffered
							// event whose type is in the PMS list, not just this one. Later PMS
							// messages in the same batch were already read into the list, so they
							// reach this branch again.
							messageService.deleteBufferAllByTypeEvent(Arrays.asList(getEventTypesPms()));
							log.debug("Excluido bilhete PMS do buffer GuestCenter: " + m.getPayloadAsJson());
							// Inside the forEach lambda, return only ends work on this message and
							// moves on to the next. Because the three groups share no event name,
							// skipping the remaining checks loses nothing.
							return;
						}
					}
					if (propertyService.isActivedBufferPbx()) { //Controle de envio de bilhetes do PBX por config
						if (isConnectedPBX && isTypeEventPbx(m)) {
							messageService.delete(m.getId());
							pbxEmmiter.emmit(m);
							log.warn("Enviado bilhete do buffer para o Integrador PBX - " + m.getPayloadAsJson());
						}	
					} else {
						if (isTypeEventPbx(m)) {
							messageService.deleteBufferAllByTypeEvent(Arrays.asList(getEventTypesPbx()));
							log.debug("Excluido bilhete PBX do buffer GuestCenter: " + m.getPayloadAsJson());
							return;
						}
					}
					if (propertyService.isActivedBufferTodo()) { //Controle de envio de bilhetes do TODO por config
						if (isConnectedTODO && isTypeEventTodo(m)) {
							messageService.delete(m.getId());
							todoEmmiter.emmit(m);
							log.warn("Enviado bilhete do buffer para o ToDo - " + m.getPayloadAsJson());
						}	
					} else {
						if (isTypeEventTodo(m)) {
							messageService.deleteBufferAllByTypeEvent(Arrays.asList(getEventTypesTodo()));
							log.debug("Excluido bilhete ToDo do buffer GuestCenter: " + m.getPayloadAsJson());
							return;
						}
					}
				}
				);
			}
		}
	}

	/**
	 * Returns the PMS event constants as strings, the form the bulk delete takes; it must list the
	 * same constants that isTypeEventPms tests.
	 */
	private String[] getEventTypesPms() {
		String[] eventType = {
				EEvent.ROOM_STATUS.toString(),
				EEvent.MINIBAR.toString(),
				EEvent.CHARGING.toString(),
				EEvent.ALARM_CLOCK.toString()
		};
		
		return eventType;
	}

	private String[] getEventTypesPbx() {
		String[] eventType = {
				EEvent.PBX_CHECKIN.toString(),
				EEvent.PBX_CHECKOUT.toString(),
				EEvent.PBX_MAILBOX.toString()
		};
		
		return eventType;
	}

	private String[] getEventTypesTodo() {
		String[] eventType = {
				EEvent.CHECKIN.toString(),
				EEvent.CHECKOUT.toString(),
				EEvent.DATA_CHANGE.toString(),
				EEvent.ROOM_UPDATE.toString(),
				EEvent.ROOM_NOTE.toString(),
				EEvent.ROOM_CHANGE.toString()
		};
		
		return eventType;
	}
	
	private static boolean isTypeEventPms(JWebSocketEvent m) {
		return (m.getName().equals(EEvent.ROOM_STATUS) || 
				m.getName().equals(EEvent.MINIBAR) ||
				m.getName().equals(EEvent.CHARGING) ||
				m.getName().equals(EEvent.ALARM_CLOCK));
	}
	private static boolean isTypeEventPbx(JWebSocketEvent m) {
		return (m.getName().equals(EEvent.PBX_CHECKIN) || 
				m.getName().equals(EEvent.PBX_CHECKOUT) ||
				m.getName().equals(EEvent.PBX_MAILBOX));
	}
	private static boolean isTypeEventTodo(JWebSocketEvent m) {
		return (m.getName().equals(EEvent.CHECKIN) || 
				m.getName().equals(EEvent.CHECKOUT) ||
				m.getName().equals(EEvent.DATA_CHANGE) ||
				m.getName().equals(EEvent.ROOM_UPDATE) ||
				m.getName().equals(EEvent.ROOM_NOTE) ||
				m.getName().equals(EEvent.ROOM_CHANGE));
	}

}
