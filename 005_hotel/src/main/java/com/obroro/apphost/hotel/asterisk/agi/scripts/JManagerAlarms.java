/*
 * Cancels every scheduled alarm of the calling room and reports the result to the dialplan. The
 * callerIdNum parameter is resolved to a room, and its SCHEDULED alarms go to
 * JAlarmClockScheduler.cancelAlarm. Their ids are written to CLEAR_ALARMS; when there is no room,
 * REMOVE_ALARM is set to FALSE instead.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.hotel.service.alarmclock.JAlarmClockScheduler;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JManagerAlarms extends BaseAgiScript {

	private final Logger log = LoggerFactory.getLogger(JManagerAlarms.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		final String isCallerIdNum = request.getParameter("callerIdNum");

		final JRoom room = JServiceLocator.getRoomService().readRoomByExtension(isCallerIdNum);
		// An unknown extension yields an empty list, so the stream below needs no null check.
		final List<JAlarmClock> alarms = room == null ? Collections.<JAlarmClock>emptyList()
				: JServiceLocator.getAlarmClockService().readAllAlarms(room.getNumber());

		final List<JAlarmClock> scheduledAlarms = alarms.stream()
				.filter(a -> a.getStatus() == EAlarmStatus.SCHEDULED)
				.collect(Collectors.toList());

		if (room == null && scheduledAlarms.isEmpty()) {
			setVariable("REMOVE_ALARM", "FALSE");
		} else {
			scheduledAlarms.forEach(JAlarmClockScheduler.getInstance()::cancelAlarm);
			final long[] toArray = scheduledAlarms.stream().mapToLong(alarm -> alarm.getId()).toArray();
			// Arrays.toString gives a bracketed list, so ids 4 and 9 become "[4, 9]"; a known room
			// with no scheduled alarms gets "[]".
			setVariable("CLEAR_ALARMS",
					Arrays.toString(toArray)
			);
		}

	}

}
