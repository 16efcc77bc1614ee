/*
 * Room-status step for the cmnet context. It asks for a user code, stores it in USER_ROOM_STATUS,
 * then asks for a status digit and looks up a JAsteriskStatus by that code and the system
 * language. A match plays its audio, stores the digits in ROOM_STATUS and moves on to
 * confirm_status_room. A missing user code or an unknown status restarts the cmnet context.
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

public class JAccessRoomStatusCmnet extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessRoomStatusCmnet.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		try {

			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();

			String user_code = getData(language.getAsteriskAbbr() + "/ura_hotelaria/audio_09", 2000);
	
			if(!Strings.isNullOrEmpty(user_code)) {
	
				// Stored on the channel so the later confirmation step, which reads
				// USER_ROOM_STATUS back, still has it.
				setVariable("USER_ROOM_STATUS", user_code);
	
					
					String option = getData(language.getAsteriskAbbr() + "/ura_hotelaria/" + "status_menu.sln".replace(".sln", ""), 2000);
	
					JAsteriskStatus audio = null;
	
					if(!Strings.isNullOrEmpty(option)) {
	
						// Non-numeric digits make Integer.valueOf throw, and the catch then hangs
						// up.
						audio = JServiceLocator.getAsteriskStatusService().readByStatusCodeAndLanguage(Integer.valueOf(option),language);
					}
	
					if (audio != null) {
	
						exec("Background", new String[] {
							language.getAsteriskAbbr() + "/ura_hotelaria/" + (audio.getFileName().replace(".sln", "")) });
	
						setVariable("ROOM_STATUS", option);
	
						confirmStatusRoom();
	
					} else {
	
						log.info("Opção invalida: "+option);
						
						continueAt("cmnet", "s", "1");
	
					}
	
			} else {
	
				continueAt("cmnet", "s", "1");
	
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
