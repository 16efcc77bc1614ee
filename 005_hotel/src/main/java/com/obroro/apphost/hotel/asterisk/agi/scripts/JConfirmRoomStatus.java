/*
 * Final step of the room-status flow. It plays the confirmation prompt and, on digit 8, sends a
 * room-status event built from the caller ID number and the channel variables USER_ROOM_STATUS and
 * ROOM_STATUS, then plays the confirmed audio and hangs up. Any other input returns to
 * service_status_room.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.websocket.JRoomStatusTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.hotel.service.JPMSEmmiter;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JConfirmRoomStatus extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JConfirmRoomStatus.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		try {

			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();

			String option = getData(language.getAsteriskAbbr() + "/ura_hotelaria/" + "audio_03.sln".replace(".sln", ""), 2000);

			switch (option) {
				case "8": 
					
					// Of the status steps, only the cmnet one sets USER_ROOM_STATUS; calls that
					// arrive another way send whatever the channel holds for it.
					sendEventEmiter(getVariable("CALLERID(num)"),getVariable("USER_ROOM_STATUS"),getVariable("ROOM_STATUS"));
					
					exec("Playback",new String[] { language.getAsteriskAbbr() + "/ura_hotelaria/" + "confirmado.sln".replace(".sln", "") });
					hangup();
						break;
				
				default : {
					
					continueAt("service_status_room", "s", "1");
				}
			}
		} catch (Exception e) {
			log.error("", e);
			hangup();
		}
	}

	/**
	 * Wraps the three values in a JRoomStatusTicket and hands the resulting event to the shared
	 * JPMSEmmiter instance.
	 */
	public void sendEventEmiter(String room, String user_code, String room_status){

		JRoomStatusTicket ticket = new JRoomStatusTicket(room, user_code, room_status);

		JWebSocketEvent wsEvent = JWebSocketEvent.roomStatusEvent(ticket);

		JPMSEmmiter.getInstance().emmit(wsEvent);
	}


}
