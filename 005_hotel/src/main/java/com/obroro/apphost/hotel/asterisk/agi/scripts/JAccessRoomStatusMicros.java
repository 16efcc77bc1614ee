/*
 * Room-status step for the micros context. It plays the status menu, waits up to 1000 ms for
 * digits and looks up the JAsteriskStatus for that code and the system language. A match is
 * played, its digits are saved in ROOM_STATUS and the call moves to confirm_status_room; otherwise
 * the micros context restarts.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.google.common.base.Strings;
import com.obroro.apphost.commons.entity.JAsteriskStatus;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.database.JServiceLocator;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAccessRoomStatusMicros extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessRoomStatusMicros.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		try {
			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();

			String option = getData(language.getAsteriskAbbr() + "/ura_hotelaria/" + "status_menu.sln".replace(".sln", ""), 1000);

			JAsteriskStatus audio = null;

			// Empty input skips the lookup, so audio stays null and the else branch restarts the
			// context.
			if(!Strings.isNullOrEmpty(option)) {

				audio = JServiceLocator.getAsteriskStatusService().readByStatusCodeAndLanguage(Integer.valueOf(option),language);
			}

			if (audio != null) {

				exec("Background", new String[] {
					language.getAsteriskAbbr() + "/ura_hotelaria/" + (audio.getFileName().replace(".sln", "")) });

				// ROOM_STATUS holds the raw digits entered, not the audio file name.
				setVariable("ROOM_STATUS", option);

				confirmStatusRoom();

			} else {

				log.info("Opção invalida: "+option);
				
				continueAt("micros", "s", "1");

			}
			
		} catch (Exception e) {
			log.error("", e);
			hangup();
		}
	}

	private void confirmStatusRoom() throws AgiException{

		continueAt("confirm_status_room", "s", "1");
	}

}
