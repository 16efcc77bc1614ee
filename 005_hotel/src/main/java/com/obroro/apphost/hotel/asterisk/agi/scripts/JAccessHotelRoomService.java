/*
 * Entry menu of the hotel room-service voice flow. It sets the channel language from the system
 * language, answers, plays the prompt and reads digits for up to 2000 ms, then points the dialplan
 * at the chosen context: 1 goes to room status, 2 to minibar, and any other input returns to
 * service-hotel.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.database.JServiceLocator;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAccessHotelRoomService extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessHotelRoomService.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		try {
			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();

			setVariable("CHANNEL(language)", language.getAsteriskAbbr());
			
			answer();

			String option = getData(language.getAsteriskAbbr() + "/ura_hotelaria/audio_01", 2000);

			switch (option) {
				case "1": continueAt("service_status_room", "s", "1");
						break;
				case "2": continueAt("service_minibar_room", "s", "1");
						break;
				default : {
					log.info("Opção invalida: "+option);
					
					continueAt("service-hotel", "s", "1");
				}
			
			}
		} catch (Exception e) {
			// Any failure is logged and ends the call, including a null option reaching the
			// switch.
			log.error("", e);
			hangup();
		}
	}

}
