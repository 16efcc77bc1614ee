/*
 * Takes a minibar order by phone. The PMS type property chooses the prompt flow, and the caller
 * keys an item code and a count, plus a user code for the two types that share a case. The caller
 * hears them read back and can then send them as one minibar ticket event through JPMSEmmiter.
 * launcher runs a collecting method, which appends to listTickets, and then runs
 * confirmSendTicketMinibar; because the list is kept across that menu, option 3 adds another item
 * to the same ticket.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.google.common.base.Strings;
import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.ELanguage;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.commons.entity.websocket.JMinibar;
import com.obroro.apphost.commons.entity.websocket.JMinibarTicket;
import com.obroro.apphost.commons.entity.websocket.JWebSocketEvent;
import com.obroro.apphost.database.JServiceLocator;
import com.obroro.apphost.hotel.service.JPMSEmmiter;

import java.util.ArrayList;
import java.util.List;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAccessRoomServiceMinibar extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessRoomServiceMinibar.class);
	/**
	 * Items entered during this call. The list is reset in service, added to by both collecting
	 * methods and emptied only by option 2 of the confirmation menu.
	 */
	private List<JVariablesMinibar> listTickets;
	private AgiChannel channel;
	private boolean perCall;
	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		// Unless the instance is flagged perCall, service hands the call to a fresh instance
		// marked perCall and returns, so listTickets and channel are stored on an object that
		// serves this call alone.
		if (!perCall) {
			JAccessRoomServiceMinibar call = new JAccessRoomServiceMinibar();
			call.perCall = true;
			call.service(request, channel);
			return;
		}
		
		this.channel = channel;

		try {
			
			JProperty property = JServiceLocator.getPropertyService().readByName(EPropertyName.PMS);
			
			String typePms = property.getValue();
			
			ELanguage language = JServiceLocator.getPropertyService().getSystemLanguage();

			listTickets = new ArrayList<>();

			// NONE ends the script with no dialplan change. Any value not listed returns to the
			// hotel menu (service-hotel).
			switch (typePms) {
				case "MICROS" : 
						launcher(language.getAsteriskAbbr(), typePms);  
						break;
				case "DESBRAVADOR" :
				case "CMNET" : 	
						launcher(language.getAsteriskAbbr(), typePms);  
						break;
				case "NONE" : 
						break;
				default : {
					continueAt("service-hotel", "s", "1");
				}
			
			
			}
		} catch (Exception e) {
			log.error("", e);
			hangup();
		}
	}
	
	private void launcher(String language,String typePms) throws AgiException {

		// Only the type matched by the first case takes minibarMicros; the two types sharing the
		// next case take minibarCmnet.
		List<JVariablesMinibar> tickets  = typePms.equals("MICROS") ? minibarMicros(language) : minibarCmnet(language);

		confirmSendTicketMinibar(tickets,language,typePms);
	}

	/**
	 * Asks for an item code, then a count, each with a 2000 ms timeout; an empty answer at either
	 * step restarts from the item code by calling itself. On success both numbers are read back
	 * and an entry with an empty user code is added, and the shared list is returned.
	 */
	private List<JVariablesMinibar> minibarMicros(String language) throws AgiException {

		String item_code = getData(language + "/ura_hotelaria/audio_04", 2000);

		if(!Strings.isNullOrEmpty(item_code)) {

				String item_count = getData(language + "/ura_hotelaria/audio_05", 2000);

				if(!Strings.isNullOrEmpty(item_count)) {

					exec("Playback", new String[] { language + "/ura_hotelaria/audio_06" });

					channel.sayNumber(item_code);

					exec("Playback", new String[] { language + "/ura_hotelaria/audio_07" });

					channel.sayNumber(item_count);

					listTickets.add(new JVariablesMinibar("",item_code,item_count));

				}else{			
					minibarMicros(language);
				}
			
		}else{			
			minibarMicros(language);
		}


		return listTickets;
	}
	
	/**
	 * Works like minibarMicros, but first asks for a user code and gives 3000 ms each for item
	 * code and count; an empty answer at any step starts again from the user code.
	 */
	private List<JVariablesMinibar> minibarCmnet(String language) throws AgiException {

		String user_code = getData(language + "/ura_hotelaria/audio_09", 2000);

		if(!Strings.isNullOrEmpty(user_code)) {

			String item_code = getData(language + "/ura_hotelaria/audio_04", 3000);

			if(!Strings.isNullOrEmpty(item_code)) {

				String item_count = getData(language + "/ura_hotelaria/audio_05", 3000);

				if(!Strings.isNullOrEmpty(item_count)) {

					exec("Playback", new String[] { language + "/ura_hotelaria/audio_06" });

					channel.sayNumber(item_code);

					exec("Playback", new String[] { language + "/ura_hotelaria/audio_07" });

					channel.sayNumber(item_count);

					listTickets.add(new JVariablesMinibar(user_code,item_code,item_count));

				}else{			
					minibarCmnet(language);
				}
				
			}else{			
				minibarCmnet(language);
			}
		}else{			
			minibarCmnet(language);
		}



		return listTickets;
	}

	/**
	 * Builds one ticket for the caller ID number: every entry adds a JMinibar item, while
	 * setUserCode runs again for each entry, leaving the last entry's code. Example: entries (7,
	 * 12, 2) and (7, 30, 1) give one ticket with items 12 x 2 and 30 x 1.
	 */
	public void sendEventEmiter(List<JVariablesMinibar> sendTickets) throws AgiException {
		
		JMinibarTicket t = new JMinibarTicket();
		t.setRoomNumber(getVariable("CALLERID(num)"));
		sendTickets.forEach(ticket -> {
			t.setUserCode(ticket.getUser_code());
			t.getTickets().add(new JMinibar(ticket.getItem_code(),Integer.parseInt(ticket.getCount_code())));
		});

		JWebSocketEvent wsEvent = JWebSocketEvent.minibarEvent(t);

		JPMSEmmiter.getInstance().emmit(wsEvent);
	}

	/**
	 * Menu after the read-back: 1 sends all collected items, plays the confirmation and hangs up;
	 * 2 empties the list and restarts the minibar context; 3 collects one more item; 4 hangs up
	 * without sending; any other input repeats this menu.
	 */
	private void confirmSendTicketMinibar(List<JVariablesMinibar> tickets,String language,String typePms) throws AgiException{

		String option = getData(language + "/ura_hotelaria/audio_08", 2000);

		switch (option) {
			case "1":
				
				sendEventEmiter(listTickets);

				exec("Playback",new String[] { language + "/ura_hotelaria/" + "confirmado.sln".replace(".sln", "") });

				hangup();

				break;
			case "2":
				listTickets.clear();
				continueAt("service_minibar_room", "s", "1");
				break;
			case "3":
				launcher(language,typePms);
				break;
			case "4":
				hangup();
				break;
			default:
				confirmSendTicketMinibar(tickets,language,typePms);
		}



	}

	private class JVariablesMinibar {
		
		private String user_code;
		private String item_code;
		private String count_code;

		public JVariablesMinibar(String user_code, String item_code, String count_code) {
			this.user_code = user_code;
			this.item_code = item_code;
			this.count_code = count_code;
		}

		public String getUser_code() {
			return user_code;
		}

		public void setUser_code(String user_code) {
			this.user_code = user_code;
		}

		public String getItem_code() {
			return item_code;
		}

		public void setItem_code(String item_code) {
			this.item_code = item_code;
		}

		public String getCount_code() {
			return count_code;
		}

		public void setCount_code(String count_code) {
			this.count_code = count_code;
		}

	}

}
