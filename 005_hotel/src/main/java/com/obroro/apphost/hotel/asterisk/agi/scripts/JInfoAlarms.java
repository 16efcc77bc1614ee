/*
 * Reads out a room's scheduled wake-up alarms. The callerIdNum parameter is resolved to a room and
 * its alarms are filtered to SCHEDULED. Each alarm is then announced with a prompt from the
 * language folder followed by its date and time. Nothing is played when the extension has no room.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JAlarmClock;
import com.obroro.apphost.commons.entity.JRoom;
import com.obroro.apphost.commons.entity.enums.EAlarmStatus;
import com.obroro.apphost.database.JServiceLocator;

import java.util.List;
import java.util.stream.Collectors;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JInfoAlarms extends BaseAgiScript {

	private static final Logger log = LoggerFactory.getLogger(JVerifyAlarmsCanceled.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		final String callerIdNum = request.getParameter("callerIdNum");
		final String language = request.getParameter("language");

		final JRoom room = JServiceLocator.getRoomService().readRoomByExtension(callerIdNum);
		if (room == null) {
			log.warn("No room assigned to extension " + callerIdNum);
			return;
		}
		final List<JAlarmClock> alarms = JServiceLocator.getAlarmClockService().readAllAlarms(room.getNumber());

		final List<JAlarmClock> scheduledAlarms = alarms.stream()
				.filter(a -> a.getStatus() == EAlarmStatus.SCHEDULED)
				.collect(Collectors.toList());

		scheduledAlarms.forEach(action -> {
			// Caught per alarm because the lambda cannot throw the checked AgiException; a failed
			// announcement is logged and the remaining alarms still play.
			try {
				log.info("Hora long agendamento: " + action.getDateTime().getMillis() / 1000);
				exec("Playback", new String[] { "alarms/" + language + "/alarm-08" });
				// sayDateTime takes epoch seconds, hence the division by 1000. The format follows
				// the language parameter: pt_BR gets its own format and every other language
				// shares the second.
				sayDateTime(action.getDateTime().getMillis() / 1000, "0", language.equals("pt_BR") ? "AdBY 'digits/pt-as' HMP" : "ABdY 'digits/at' IMP");
            } catch (AgiException ex) {
				log.error("", ex);
            }
		});
	}

}
