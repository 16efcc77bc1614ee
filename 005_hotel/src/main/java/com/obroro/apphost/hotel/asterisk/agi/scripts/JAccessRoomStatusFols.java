/*
 * Room-status step for the fols context, which asks for no user code. It plays the status menu,
 * waits up to 1000 ms for digits and looks up the matching JAsteriskStatus for the system
 * language. A match is played, saved in ROOM_STATUS and leads to confirm_status_room; empty or
 * unknown input is logged and restarts the fols context.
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

public class JAccessRoomStatusFols extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessRoomStatusFols.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		try {

			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();
			
	
					
					String option = getData(language.getAsteriskAbbr() + "/ura_hotelaria/" + "status_menu.sln".replace(".sln", ""), 1000);
	
					JAsteriskStatus audio = null;
	
					if(!Strings.isNullOrEmpty(option)) {
	
						// A non-numeric entry makes Integer.valueOf throw, which the catch turns
						// into a hangup.
						audio = JServiceLocator.getAsteriskStatusService().readByStatusCodeAndLanguage(Integer.valueOf(option),language);
					}
	
					if (audio != null) {
	
						exec("Background", new String[] {
							language.getAsteriskAbbr() + "/ura_hotelaria/" + (audio.getFileName().replace(".sln", "")) });
	
						setVariable("ROOM_STATUS", option);
	
						confirmStatusRoom();
	
					} else {
	
						log.info("Opção invalida: "+option);
						
						continueAt("fols", "s", "1");
	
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
