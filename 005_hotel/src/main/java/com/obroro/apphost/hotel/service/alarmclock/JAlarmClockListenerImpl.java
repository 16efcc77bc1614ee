/*
 * Receives the outcome of an alarm call by alarm id, reloads the alarm, and either snoozes and
 * reschedules it or ends it. An ended alarm (answered, or out of attempts) is announced through
 * the PMS emitter and dropped from the scheduler's future map. In both callbacks the alarm is
 * persisted through the alarm service.
 */
package com.obroro.apphost.hotel.service.alarmclock;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.service.JAlarmClockService;
import com.obroro.apphost.hotel.asterisk.IAlarmClockResultListener;
import com.obroro.apphost.hotel.service.JPMSEmmiter;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class JAlarmClockListenerImpl implements IAlarmClockResultListener {
	
	private Logger log = Logger.getLogger(JAlarmClockListenerImpl.class);
	@Autowired
	private JAlarmClockService alarmService;
	@Autowired
	private JAlarmClockScheduler scheduler;
	@Autowired
	private JPMSEmmiter emmiter;
		
	@Override
	public void onNotAnswered(Long alarmId, EAlarmStatus reason) {
		JAlarmClock alarm = alarmService.readById(alarmId);
		JRoom room = alarm.getRoom();
		log.info("Sem resposta. Motivo:"+reason+". Quarto: " + room.getNumber() + " tentativas: " + alarm.getAttempts());
		if (alarm.hasRemainingAttempts()) {
			alarm.snooze();
			alarm.setStatus(reason);
			// When the snoozed time is still ahead, reScheduleAlarm sets and saves SCHEDULED,
			// overriding the reason set just above. If that time lies in the past, nothing is
			// scheduled and the final update saves the reason.
			scheduler.reScheduleAlarm(alarm);
		} else {
			alarm.setStatus(reason);
			log.info("Limite de tentativas atingido. Não serão feitas novas tentativas");
			emmiter.emmit(JWebSocketEvent.alarmClockEvent(alarm));
			scheduler.removeIndex(alarm);
		}
		alarmService.update(alarm);
	}

	@Override
	public void onAnswered(Long alarmId) {
		log.debug("AlarmId: " + alarmId);
		JAlarmClock alarm = alarmService.readById(alarmId);
		JRoom room = alarm.getRoom();
		log.info("Despertador ouvido. Quarto: " + room.getNumber() + " tentativas: " + alarm.getAttempts());
		alarm.setStatus(EAlarmStatus.ANSWERED);
		alarmService.update(alarm);
		emmiter.emmit(JWebSocketEvent.alarmClockEvent(alarm));
		scheduler.removeIndex(alarm);
	}

}
