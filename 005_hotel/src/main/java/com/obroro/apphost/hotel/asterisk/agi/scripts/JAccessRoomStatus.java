/*
 * Routes a room-status call by the PMS type property, setting one of three dialplan contexts with
 * continueAt, with two of the types sharing one context. An empty or unlisted value sets nothing,
 * so the dialplan simply goes on from where the script was called.
 */
package com.obroro.apphost.hotel.asterisk.agi.scripts;

import com.obroro.apphost.commons.entity.JProperty;
import com.obroro.apphost.commons.entity.enums.EPropertyName;
import com.obroro.apphost.database.JServiceLocator;

import org.asteriskjava.fastagi.AgiChannel;
import org.asteriskjava.fastagi.AgiException;
import org.asteriskjava.fastagi.AgiRequest;
import org.asteriskjava.fastagi.BaseAgiScript;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JAccessRoomStatus extends BaseAgiScript{

	private final Logger log = LoggerFactory.getLogger(JAccessRoomStatus.class);

	@Override
	public void service(AgiRequest request, AgiChannel channel) throws AgiException {

		JProperty property = JServiceLocator.getPropertyService().readByName(EPropertyName.PMS);

		String typePms = property.getValue();

		switch (typePms) {
			case "MICROS" : continueAt("micros", "s", "1");
					break;
			case "DESBRAVADOR" :		
			case "CMNET" : continueAt("cmnet", "s", "1");
					break;
			case "FOLS" : continueAt("fols", "s", "1");
					break;
			case "" : 
			default :
					break;
		}
	}

}
