/*
 * Schedules wake-up calls on the injected task scheduler and keeps, per alarm id, the future of
 * the pending task so it can be cancelled. Entry points come in pairs: the integrator variants
 * only register, schedule or cancel, while the user-interface variants call them and then emit an
 * alarm event to the PMS. When a task fires, it checks that the room still has a hosting, places
 * the call through the PBX connection and marks the alarm AWAKENED. Answered or not-answered
 * results arrive later by alarm id in the listener, which reschedules the alarm or drops its map
 * entry.
 */
package com.obroro.apphost.hotel.service.alarmclock;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JExtension;
import com.obroro.apphost.commons.entity.JHosting;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.database.service.JExtensionService;
import com.obroro.apphost.database.service.JHostingService;
import com.obroro.apphost.database.service.JPropertyService;
import com.obroro.apphost.database.service.JRoomService;
import com.obroro.apphost.hotel.asterisk.IConnectAsterisk;
import com.obroro.apphost.hotel.service.JPMSEmmiter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * 
 * Regras do despertador:
 *  Ele não deve ser agendado para um horário passado
 * 
 */
public class JAlarmClockScheduler {

	private Logger log = Logger.getLogger(JAlarmClockScheduler.class); 
	private static JAlarmClockScheduler INSTANCE;
	@Autowired
	private JAlarmClockService service;
	@Autowired
	private ThreadPoolTaskScheduler threadPool;
	@Autowired
	private IConnectAsterisk asterisk;
	@Autowired
	private JPropertyService propertyService;
	@Autowired
	private JHostingService lodgingService;
	@Autowired
	private JExtensionService extensionService; 
	@Autowired
	private JPMSEmmiter emmiter;
	@Autowired
	private JRoomService roomService;
	
	/**
	 * Lazily creates one shared instance on the first call; later calls return the same object.
	 */
	public static JAlarmClockScheduler getInstance() {
		if(INSTANCE == null)
			INSTANCE = new JAlarmClockScheduler();
		return INSTANCE;
	}
	
	// Mapa contendo a relação entre ID do alarme e o ScheduledFuture da tarefa agendada
	private Map<Long, ScheduledFuture> schedulesMap = new HashMap<>();
	
	/*
	 * Método chamado pelo integrador
	 */
	public void scheduleAlarmFromIntegrator(String roomNumber, JAlarmClock alarm){
		// Registers the alarm for the room, then schedules it; an alarm with a past time is still
		// registered but stays unscheduled.
		roomService.registerNewAlarm(roomNumber, alarm);
		reScheduleAlarm(alarm);
	}
	
	
	/*
	 * Método chamado pela interface do usuário
	 */	
	public void scheduleAlarm(String roomNumber, JAlarmClock alarm){
		scheduleAlarmFromIntegrator(roomNumber, alarm);
		emmiter.emmit(JWebSocketEvent.alarmClockEvent(alarm));
	}
	
	public void reScheduleAlarm(JAlarmClock alarm){
		// A past time is only logged: no task is created, no map entry is added, and the status is
		// neither changed nor saved. For example, an alarm for 07:00 handled at 07:05 keeps
		// whatever status the caller set.
		if(alarm.getDateTime().isBeforeNow()){
			log.warn("Não é possível agendar para um instante passado");
		}else{
			log.info("Agendando despertador para o quarto "+alarm.getRoom().getNumber()+" hora: "+alarm.getDateTime());
			ScheduledFuture<?> future = threadPool.schedule(new JAlarmClockTask(alarm), alarm.getDateTime().toDate());
			// A second schedule for the same id overwrites the stored future, so only the latest
			// task can be cancelled through the map.
			schedulesMap.put(alarm.getId(), future);
			alarm.setStatus(EAlarmStatus.SCHEDULED);
			service.update(alarm);
		}
	}
	
	public void cancelAlarm(Long id){
		JAlarmClock alarmClock = service.readById(id);
		cancelAlarm(alarmClock);
	}
	
	//Método chamado pelo Integrador
	public void cancelAlarmFromIntegrator(JAlarmClock alarmClock){
		// The entry is removed before the cancel attempt, so the alarm is no longer tracked even
		// when cancelling fails.
		ScheduledFuture future = schedulesMap.remove(alarmClock.getId());
		if(future == null){
			log.warn("Despertador inexistente ou não agendado");
			return;
		}
		// cancel(false) does not interrupt a task that is already running, and it returns false
		// once the task has run or been cancelled. Only a true result marks the alarm CANCELED and
		// saves it.
		if(future.cancel(false)){
			log.info("Alarme do quarto com id: "+alarmClock.getRoom().getId()+" agendado para: "+alarmClock.getDateTime()+" foi cancelado.");
			alarmClock.setStatus(EAlarmStatus.CANCELED);
			service.update(alarmClock);
			return;
		}
		log.warn("Alarme do quarto com id: "+alarmClock.getRoom().getId()+" agendado para: "+alarmClock.getDateTime()+" não pode ser cancelado por motivo desconhecido");
	}
		
	//Método chamado pela Interface
	public void cancelAlarm(JAlarmClock alarmClock){
		cancelAlarmFromIntegrator(alarmClock);
		// The event is emitted whatever the cancel outcome, including when the alarm was not in
		// the map.
		emmiter.emmit(JWebSocketEvent.alarmClockEvent(alarmClock));
	}	
	
	/**
	 * Drops the tracked future without cancelling it; the listener calls this once an alarm is
	 * answered or out of attempts.
	 */
	public void removeIndex(JAlarmClock alarmClock){
		schedulesMap.remove(alarmClock.getId());
	}
	
	/**
	 * Holds the alarm captured at scheduling time and uses the enclosing scheduler's services when
	 * it runs.
	 */
	public class JAlarmClockTask implements Runnable{

		private final JAlarmClock alarmClock;
		
		public JAlarmClockTask(JAlarmClock alarmClock) {
			this.alarmClock = alarmClock;
		}
				
		@Override
		public void run() {
			if(alarmClock ==null)
				throw new IllegalStateException("Não pode executar Task sem um AlarmClock");
			// If the room has no hosting when the task fires, no call is made and the status stays
			// SCHEDULED.
			if (!lodgingService.existsHostingForRoom(alarmClock.getRoom().getNumber())) {
				log.warn("O hospede já fez checkout. O despertador não vai tocar");
				return;
			}
			log.info("Tocando despertador do quarto "+alarmClock.getRoom().getNumber()+" HoraAgendada: "+alarmClock.getDateTime());
			JProperty alarmExtension = propertyService.readByName(EPropertyName.CTI_HOST);
			// Only the first extension and the first hosting of the room are used. An empty list
			// makes get(0) throw, so no call is placed and the status is not updated.
			JExtension extension = extensionService.readExtensionsByRoom(alarmClock.getRoom().getNumber()).get(0);
			ELanguage language = lodgingService.readHostingByRoom(alarmClock.getRoom().getNumber()).get(0).getLanguage();
			// The CTI_HOST property value is passed as the first argument, and the alarm id passed
			// here is the same id the listener's callbacks receive.
			asterisk.makeCallAlarm(alarmExtension.getValue(), extension.getExtensionNumber(), language, alarmClock.getId(), propertyService.getPBXType());
			// AWAKENED is set once makeCallAlarm returns, before any answered or not-answered
			// result is handled.
			alarmClock.setStatus(EAlarmStatus.AWAKENED);
			service.update(alarmClock);
		}

	}

}
