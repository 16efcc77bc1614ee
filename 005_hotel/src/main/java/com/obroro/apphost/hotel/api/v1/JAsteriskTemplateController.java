/*
 * Provides two GET endpoints under /api/v1/asterisk that trigger reloads on demand. One reruns the
 * PJSIP file synchronization that the application also performs at startup. The other asks the
 * voicemail reload scheduler to reload voicemail, and neither returns a body.
 */
package com.obroro.apphost.hotel.api.v1;

import com.obroro.apphost.hotel.asterisk.JFileSynchronizer;
import com.obroro.apphost.hotel.service.alarmclock.JVoiceMailReloadScheduler;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/v1/asterisk")
public class JAsteriskTemplateController {

	private Logger log = Logger.getLogger(JAsteriskTemplateController.class);
	
	@Autowired
	private JFileSynchronizer fileSynchronizer;
	
	@Autowired
	private JVoiceMailReloadScheduler reloadScheduler;
	
	@GetMapping("/sip/reload")
	public void reloadSIP() {
		this.fileSynchronizer.syncPJSIP();
	}
	
	@GetMapping("/voicemail/reload")
	public void reloadVoicemail() {
		this.reloadScheduler.reloadVoiceMail();
	}
}
